package unnamed;

/** A look at a peer over a route before connecting: whether the peer accepts start data. */
public final class Probe implements AutoCloseable {
    public final ChannelPeer peer;
    public final ChannelRoute route;
    public final boolean startDataAccepted;
    public volatile boolean closed;

    public Probe(ChannelPeer peer, ChannelRoute route) {
        this.peer = peer;
        this.route = route;
        this.startDataAccepted = peer.acceptsStartData;
    }

    @Override
    public final void close() {
        closed = true;
    }
}
