package unnamed;

/** A group that registers channels with one of its event loops: O gives the registration's future. */
public interface ze0 {
    DefaultStreamPromise O(Http2StreamChannel channel);
}
