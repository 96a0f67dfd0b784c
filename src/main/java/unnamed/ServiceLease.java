package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/** One use of the key service for an account; the client is the account it acts for. */
public final class ServiceLease implements AutoCloseable {
    public final AccountRef client;
    public final KeyService service;
    public final AtomicBoolean closed = new AtomicBoolean();

    public ServiceLease(AccountRef client, KeyService service) {
        this.client = client;
        this.service = service;
    }

    @Override
    public final void close() {
        if (closed.compareAndSet(false, true)) {
            service.pool.release(client.accountId);
        }
    }
}
