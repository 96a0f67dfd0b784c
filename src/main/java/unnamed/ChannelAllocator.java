package unnamed;

/** Allocator type returned by AbstractHttp2StreamChannel.s() = U.b() (the channel config's allocator); its callers use it as a type only. */
public class ChannelAllocator {
}
