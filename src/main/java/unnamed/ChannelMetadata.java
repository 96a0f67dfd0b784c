package unnamed;

/** Channel metadata: AbstractHttp2StreamChannel has static final ChannelMetadata m0 = new ChannelMetadata(), returned by f(); its callers use it as a type only. */
public class ChannelMetadata {
}
