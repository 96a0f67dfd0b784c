package unnamed;

/**
 * The connection a relay stream belongs to, as the stream writes through it: writer is the
 * context on the parent connection's pipeline that carries the stream's outgoing frames.
 */
public final class StreamParent {
    public final Channel3 writer;

    public StreamParent(Channel3 writer) {
        this.writer = writer;
    }
}
