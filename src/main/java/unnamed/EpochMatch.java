package unnamed;

/**
 * When a member was last removed from a table: the epoch of the removal, and whether no later
 * epoch lists the member again.
 */
public final class EpochMatch {
    public final long since;
    public final boolean stillRemoved;

    public EpochMatch(long since, boolean stillRemoved) {
        this.since = since;
        this.stillRemoved = stillRemoved;
    }

    @Override
    public final String toString() {
        return "EpochMatch(since=" + this.since + ", stillRemoved=" + this.stillRemoved + ")";
    }
}
