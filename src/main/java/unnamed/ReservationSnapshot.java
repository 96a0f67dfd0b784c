package unnamed;

/**
 * Counts taken from a ReservationManager at one moment: all entries (owned), those RESERVED
 * (count), OPENING and FENCING, the reserved keys, and whether the manager and its clock are
 * still usable.
 */
public final class ReservationSnapshot {
    public final int owned;
    public final int count;
    public final int opening;
    public final int fencing;
    public final int keys;
    public final boolean open;
    public final boolean clockEnabled;

    public ReservationSnapshot(int owned, int count, int opening, int fencing, int keys, boolean open, boolean clockEnabled) {
        this.owned = owned;
        this.count = count;
        this.opening = opening;
        this.fencing = fencing;
        this.keys = keys;
        this.open = open;
        this.clockEnabled = clockEnabled;
    }

    @Override
    public final String toString() {
        return "ReservationSnapshot(owned=" + this.owned + ", reserved=" + this.count + ", opening=" + this.opening + ", fencing=" + this.fencing + ", keys=" + this.keys + ", open=" + this.open + ", clockEnabled=" + this.clockEnabled + ")";
    }
}
