package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A DraraNexRelayClient's share of its pool's RelayClient. close() hands the client back once
 * through the release step, and closeFuture holds what that step returns: the future that
 * completes when the shared client may be considered settled.
 */
public final class SessionHolder implements AutoCloseable {
    public final RelayClient client;
    public final Action2 release;
    public final AtomicBoolean closed = new AtomicBoolean(false);
    public volatile Object closeFuture;

    public SessionHolder(RelayClient client, Action2 release) {
        this.client = client;
        this.release = release;
    }

    @Override
    public final void close() {
        if (this.closed.compareAndSet(false, true)) {
            this.closeFuture = this.release.invoke(this.client);
        }
    }
}
