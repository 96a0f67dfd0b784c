package unnamed;

/** The point map that a reused channel set's channels are copied with (Channel.copyWith). */
public final class PointMapContext {
    public final Codec codec;

    public PointMapContext(Codec codec) {
        this.codec = codec;
    }
}
