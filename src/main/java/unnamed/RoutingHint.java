/*
 * Immutable Span whose start() is epoch, end() is listener and getRange() is lane, and which also
 * carries a route string and a revision. Equality and hashing cover all five fields.
 */
package unnamed;

public final class RoutingHint implements Span {
    public final Lane lane;
    public final long epoch;
    public final long listener;
    public final String route;
    public final long revision;

    /**
     * Parameters map by position, not by name: confirmedStartTimestamp becomes epoch,
     * attemptStartTimestamp becomes listener, forkId becomes route and contractTimes becomes
     * revision.
     */
    public RoutingHint(Lane attempt, long confirmedStartTimestamp, long attemptStartTimestamp, String forkId, long contractTimes) {
        this.lane = attempt;
        this.epoch = confirmedStartTimestamp;
        this.listener = attemptStartTimestamp;
        this.route = forkId;
        this.revision = contractTimes;
    }

    @Override
    public final long start() {
        return epoch;
    }

    @Override
    public final long end() {
        return listener;
    }

    @Override
    public final Lane getRange() {
        return lane;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof RoutingHint)) return false;
        RoutingHint other = (RoutingHint) obj;
        // lane is compared by reference, route by equals and the long fields by value.
        return lane == other.lane
                && epoch == other.epoch
                && listener == other.listener
                && route.equals(other.route)
                && revision == other.revision;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal hints have equal hashes.
        int result = lane.hashCode();
        result = 31 * result + Long.hashCode(epoch);
        result = 31 * result + Long.hashCode(listener);
        result = 31 * result + route.hashCode();
        result = 31 * result + Long.hashCode(revision);
        return result;
    }

    @Override
    public String toString() {
        return "Hint(lane=" + lane
                + ", epoch=" + epoch
                + ", listener=" + listener
                + ", route=" + route
                + ", revision=" + revision
                + ")";
    }
}
