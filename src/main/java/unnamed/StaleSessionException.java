package unnamed;

/**
 * Raised when a meeting session's stored state is older than what the relay holds; it names the
 * session, its key and its account's relay id, so recovery acts only on that exact session.
 */
public final class StaleSessionException extends IllegalStateException {
    public final SyncSession2 session;
    public final String key;
    public final String relayId;

    public StaleSessionException(SyncSession2 session, String key, String relayId) {
        super("STALE_SESSION");
        this.session = session;
        this.key = key;
        this.relayId = relayId;
    }
}
