package unnamed;

public final class TimeoutValue implements Secret {

    /**
     * The id of the request the relay completed; the constructor applies no range check.
     */
    public final long timeoutNanos;

    public TimeoutValue(long j) {
        this.timeoutNanos = j;
    }
}
