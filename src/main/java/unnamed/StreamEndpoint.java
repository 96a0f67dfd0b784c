package unnamed;

/**
 * One side of a multiplexed HTTP/2 connection as the stream visitors see it: the server side
 * opens even-numbered streams, the client side odd-numbered ones.
 */
public final class StreamEndpoint {
    public final boolean server;

    public StreamEndpoint(boolean server) {
        this.server = server;
    }

    /** Whether streamId is a positive id that this side may open. */
    public final boolean isValidStreamId(int streamId) {
        return streamId > 0 && this.server == ((streamId & 1) == 0);
    }
}
