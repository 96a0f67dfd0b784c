package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Completes a pending handshake once the peer's hello has come: opens the owner's session on the
 * pending conversation, says hello back and drops the pending entry. Runs once (done).
 */
public final class HandshakeTask implements Runnable {
    public final AppSession app;
    public final LiveTableHandle binding;
    public final LiveTableBackend backend;
    public final PeerConnection connection;
    public final PendingHandshake handshake;
    public final AtomicBoolean done = new AtomicBoolean(false);

    public HandshakeTask(AppSession app, LiveTableHandle binding, LiveTableBackend backend, PeerConnection connection,
            PendingHandshake handshake) {
        this.app = app;
        this.binding = binding;
        this.backend = backend;
        this.connection = connection;
        this.handshake = handshake;
    }

    @Override
    public final void run() {
        if (!done.compareAndSet(false, true)) {
            return;
        }
        String ownerId = connection.remoteInfo.accountId;
        try {
            if (binding.isOpen() && connection.isReady()) {
                TableSessions sessions = backend.tableOrigin.sessions;
                TablePeerSession session = new TablePeerSession(handshake.conversation);
                synchronized (session) {
                    session.helloSeen = true;
                }
                sessions.peers.put(ownerId, session);
                sessions.sendHello(session, "handshake");
                backend.tableOrigin.connectedListener.invoke();
            }
        } finally {
            app.pendingHandshakes.remove(ownerId, handshake);
        }
    }
}
