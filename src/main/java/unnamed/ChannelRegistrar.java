package unnamed;

/** A group that registers channels with one of its event loops: O gives the registration's future. */
public interface ChannelRegistrar {
    DefaultStreamPromise O(Http2StreamChannel channel);
}
