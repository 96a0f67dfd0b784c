package unnamed;

import java.util.concurrent.CompletableFuture;

/**
 * The notify connection a relay session was bound to once it was opened, with the transport that
 * owns the session. done settles with the session's outcome (RelaySession.onFinished). It is the
 * listen handle a notification listener keeps (a CompletionSource whose completion is done, and
 * the ResourceHandle its opening hands on).
 */
public final class RelayHandle extends CompletionSource implements ResourceHandle {
    public final RelayNotificationTransport owner;
    public final RelaySession session;
    public final RelayNotifyClient connection;
    public final CompletableFuture done;

    public RelayHandle(RelayNotificationTransport owner, RelaySession session, RelayNotifyClient connection) {
        super(new CompletableFuture());
        this.done = this.completion;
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
