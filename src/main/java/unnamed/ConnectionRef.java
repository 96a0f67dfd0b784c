package unnamed;

/** The control connection a peer currently runs over, and when it was opened (wall clock, ms). */
public final class ConnectionRef {
    public final long openedAtMillis;

    public ConnectionRef(long openedAtMillis) {
        this.openedAtMillis = openedAtMillis;
    }

    public final long openedAt() {
        return this.openedAtMillis;
    }
}
