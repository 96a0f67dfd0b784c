package unnamed;

/**
 * A content window held on one thread while DATA-lane requests run: it stays open until its end
 * time on the monotonic clock. acquire claims it for one request and fails with EXPIRED once the
 * window has ended.
 */
public final class Deadline {
    public final long endNanos;
    public int acquired;

    public Deadline(long durationMillis) {
        this.endNanos = System.nanoTime() + durationMillis * 1000000L;
    }

    /** True while the end time has not been reached; compared by subtraction to survive wraparound. */
    public final boolean isOpen() {
        return System.nanoTime() - this.endNanos < 0L;
    }

    public final synchronized void acquire() {
        if (!isOpen()) {
            throw new RejectedOperationException(ErrorCode3.EXPIRED);
        }
        this.acquired++;
    }
}
