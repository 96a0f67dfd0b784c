package unnamed;

/**
 * An encrypted store is closed, failed, or held by another opener, so it cannot be used now.
 */
public final class StoreStateException extends IllegalStateException {
    public StoreStateException() {
        super("Encrypted store unavailable");
    }
}
