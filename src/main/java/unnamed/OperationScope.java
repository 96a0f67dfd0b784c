package unnamed;

/**
 * Issues the token of the latest persona operation. Taking a new token supersedes every earlier
 * one, so a late result of an older operation is recognised and dropped.
 */
public final class OperationScope {
    private long generation;
    private ExpiringEntry latest;

    /** A fresh token, which becomes the only current one. */
    public final synchronized ExpiringEntry current() {
        this.generation++;
        ExpiringEntry token = new ExpiringEntry(this, this.generation);
        this.latest = token;
        return token;
    }

    public final ExpiringEntry get() {
        return current();
    }

    /** Claims the current token once: true only for the first claim while it is current. */
    public final synchronized boolean tryClaim(ExpiringEntry token) {
        if (!isCurrent(token) || token.used) {
            return false;
        }
        token.used = true;
        return true;
    }

    public final boolean complete(ExpiringEntry token) {
        return tryClaim(token);
    }

    public final boolean accepts(Object token) {
        return token instanceof ExpiringEntry && isCurrent((ExpiringEntry) token);
    }

    /** Whether the token is still the latest one this scope issued. */
    public final synchronized boolean isCurrent(ExpiringEntry token) {
        return token != null && token.peer == this && token == this.latest;
    }
}
