package unnamed;

public final class TimeoutValue implements Secret {

    /**
     * A duration in nanoseconds; the constructor applies no range check.
     */
    public final long timeoutNanos;

    public TimeoutValue(long j) {
        this.timeoutNanos = j;
    }
}
