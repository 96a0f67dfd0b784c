package unnamed;

/** A group that registers channels with one of its event loops: O gives the registration's future. */
public interface ze0 {
    ys O(Http2StreamChannel channel);
}
