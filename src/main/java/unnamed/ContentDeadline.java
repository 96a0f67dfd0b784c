package unnamed;

/** How long the content of a relay channel may take to arrive, counted from start(). */
public final class ContentDeadline {
    public final long timeoutMillis;
    public volatile long startedAt = -1L;

    public ContentDeadline(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    /** Starts the count; a second start keeps the first. */
    public final synchronized void start() {
        if (startedAt < 0L) {
            startedAt = System.currentTimeMillis();
        }
    }

    public final boolean isExpired() {
        return startedAt >= 0L && System.currentTimeMillis() - startedAt > timeoutMillis;
    }
}
