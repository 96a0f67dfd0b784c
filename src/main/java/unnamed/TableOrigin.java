package unnamed;

/** Where a live table's peer sessions live, and the listener told when a peer becomes connected. */
public final class TableOrigin {
    public final TableSessions sessions;
    public final Task connectedListener;

    public TableOrigin(TableSessions sessions, Task connectedListener) {
        this.sessions = sessions;
        this.connectedListener = connectedListener;
    }

    /** Whether the owner already has a session on that conversation. */
    public final boolean hasSession(String ownerId, ConnectionLossReason conversation) {
        TablePeerSession session = (TablePeerSession) sessions.peers.get(ownerId);
        return session != null && session.conversation == conversation;
    }

    /** Connected once the peer's session has seen its hello. */
    public final boolean isConnected(String peerId) {
        TablePeerSession session = (TablePeerSession) sessions.peers.get(peerId);
        if (session == null) {
            return false;
        }
        synchronized (session) {
            return session.helloSeen;
        }
    }
}
