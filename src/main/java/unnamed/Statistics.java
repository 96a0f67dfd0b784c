/*
 * Immutable value holding four counts: listeners, subscriptions, migrated and pending. Equality,
 * hashing and the text form cover all four.
 */
package unnamed;

public final class Statistics {
    /** Number of listeners. */
    public final int listeners;
    /** Number of subscriptions. */
    public final int subscriptions;
    /** Number migrated. */
    public final int migrated;
    /** Number pending. */
    public final int pending;

    /**
     * Constructor. Instantiates new Statistics.
     *
     * @param listeners     Number of listeners.
     * @param subscriptions Number of subscriptions.
     * @param migrated      Number migrated.
     * @param pending       Number pending.
     */
    public Statistics(
            int listeners,
            int subscriptions,
            int migrated,
            int pending
    ) {
        this.listeners = listeners;
        this.subscriptions = subscriptions;
        this.migrated = migrated;
        this.pending = pending;
    }

    @Override
    public boolean equals(Object o) {
        if ( this == o ) {
            return true;
        }
        if ( !(o instanceof Statistics) ) {
            return false;
        }
        Statistics that = (Statistics) o;
        // Fields are compared in declaration order, and the first difference returns false.
        if ( listeners != that.listeners ) {
            return false;
        }
        if ( subscriptions != that.subscriptions ) {
            return false;
        }
        if ( migrated != that.migrated ) {
            return false;
        }
        return pending == that.pending;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination. For counts (1, 2, 3, 4): 1, then 31 + 2 = 33, then
        // 1023 + 3 = 1026, then 31806 + 4 = 31810.
        int result = Integer.hashCode(listeners);
        result = 31 * result + Integer.hashCode(subscriptions);
        result = 31 * result + Integer.hashCode(migrated);
        result = 31 * result + Integer.hashCode(pending);
        return result;
    }

    @Override
    public String toString() {
        // For counts (1, 2, 3, 4) this gives Statistics(listeners=1, subscriptions=2, migrated=3,
        // pending=4).
        return "Statistics(" +
                "listeners=" + listeners +
                ", subscriptions=" + subscriptions +
                ", migrated=" + migrated +
                ", pending=" + pending +
                ")";
    }
}
