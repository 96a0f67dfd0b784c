package unnamed;

/**
 * A time window from start to end, in the router's clock units.
 */
public final class TimeRange {
    public final long start;
    public final long end;

    public TimeRange(long start, long end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TimeRange && ((TimeRange) other).start == this.start && ((TimeRange) other).end == this.end;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(this.start) * 31 + Long.hashCode(this.end);
    }

    @Override
    public String toString() {
        return "TimeRange(" + this.start + ".." + this.end + ")";
    }
}
