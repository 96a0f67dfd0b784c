package unnamed;

/**
 * A relay stream as it writes: writer is the tail of the stream's pipeline, where its outgoing
 * bytes enter and pass its handlers on their way to the parent connection.
 */
public final class StreamParent {
    public final Channel3 writer;

    public StreamParent(Channel3 writer) {
        this.writer = writer;
    }
}
