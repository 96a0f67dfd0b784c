package unnamed;

/**
 * Mode 5: keeps the start data of a session opened with it. While it runs the session's
 * connection, route and keys must still be current; otherwise the connection is dropped.
 */
public final class StartDataCallback implements Task {
    public final ChannelManager manager;
    public final ChannelPeer peer;
    public final ChannelRoute route;
    public final ChannelConnection connection;
    public final ChannelKeys keys;
    public final int mode;

    public StartDataCallback(ChannelManager manager, ChannelPeer peer, ChannelRoute route, ChannelConnection connection,
            ChannelKeys keys, int mode) {
        this.manager = manager;
        this.peer = peer;
        this.route = route;
        this.connection = connection;
        this.keys = keys;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        // The keys are current while the session on this connection still holds them.
        boolean keysCurrent = false;
        for (Object item : manager.sessions.keySet()) {
            PeerSession session = (PeerSession) item;
            keysCurrent |= session.connection == connection && session.handle == keys;
        }
        boolean current = keysCurrent && connection.isActive() && manager.isRouteCurrent(route) && peer.acceptsStartData;
        if (!current) {
            manager.pendingConnections.remove(connection);
            connection.close();
        }
        return current;
    }
}
