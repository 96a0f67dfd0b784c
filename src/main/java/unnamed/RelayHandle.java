package unnamed;

import java.util.concurrent.CompletableFuture;

/**
 * The notify connection a relay session was bound to once it was opened, with the transport that
 * owns the session. done settles with the session's outcome (RelaySession.onFinished).
 */
public final class RelayHandle implements AutoCloseable {
    public final RelayNotificationTransport owner;
    public final RelaySession session;
    public final RelayNotifyClient connection;
    public final CompletableFuture done = new CompletableFuture();

    public RelayHandle(RelayNotificationTransport owner, RelaySession session, RelayNotifyClient connection) {
        this.owner = owner;
        this.session = session;
        this.connection = connection;
    }

    /** Closes the notify connection of a binding that was not published. */
    @Override
    public final void close() {
        this.connection.close();
    }

    @Override
    public final String toString() {
        return "RelayHandle(REDACTED)";
    }
}
