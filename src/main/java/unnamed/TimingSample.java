package unnamed;

/**
 * A running timing sample: how many events were counted and the time they took, in nanoseconds.
 * Callers read the count also as rxCount and the time also as nanos.
 */
public final class TimingSample {
    public final long count;
    public final long rxCount;
    public final long elapsed;
    public final long nanos;

    public TimingSample(long count, long elapsed) {
        this.count = this.rxCount = count;
        this.elapsed = this.nanos = elapsed;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof TimingSample && count == ((TimingSample) other).count
                && elapsed == ((TimingSample) other).elapsed;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(count) * 31 + Long.hashCode(elapsed);
    }

    @Override
    public final String toString() {
        return "TimingSample(count=" + count + ", elapsed=" + elapsed + ")";
    }
}
