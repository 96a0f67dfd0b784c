package unnamed;

/**
 * An active relay account in the roster, keyed by relay id: the relay session and service record
 * it was leased on, the account generation and expiry, the endpoint it talks to and the owner
 * binding. It stays active while its probe says so and it is not closed; closing it runs its close
 * action once. pending holds work still waiting on the entry.
 */
public final class RosterEntry implements AutoCloseable {
    public final String key;
    public final Object session;
    public final long generation;
    public final long expiry;
    public final RelayAccountEndpoint endpoint;
    public final Object connection;
    public final Task activeCheck;
    public final Object timing;
    public final Task closeAction;
    public Object pending;
    public volatile boolean closed;

    public RosterEntry(String key, Object session, long generation, long expiry, RelayAccountEndpoint endpoint, Object connection,
                       Task activeCheck, Object timing, Task closeAction) {
        this.key = key;
        this.session = session;
        this.generation = generation;
        this.expiry = expiry;
        this.endpoint = endpoint;
        this.connection = connection;
        this.activeCheck = activeCheck;
        this.timing = timing;
        this.closeAction = closeAction;
    }

    public final boolean isActive() {
        return !this.closed && Boolean.TRUE.equals(this.activeCheck.call());
    }

    @Override
    public final void close() {
        synchronized (this) {
            if (this.closed) {
                return;
            }
            this.closed = true;
        }
        this.closeAction.call();
    }

    @Override
    public final String toString() {
        return "RosterEntry(REDACTED)";
    }
}
