/*
 * Pairs a failure count with the time a retry falls due, with value equality and a readable
 * toString.
 */
package unnamed;

public final class RetrySchedule {

    public final long dueAt;

    public final int failures;

    /**
     * The arguments come failures first, then dueAt, the reverse of the field order.
     */
    public RetrySchedule(int failures, long dueAt) {
        super();
        this.dueAt = dueAt;
        this.failures = failures;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RetrySchedule)) {
            return false;
        }
        RetrySchedule other = (RetrySchedule) obj;
        if (this.dueAt != other.dueAt) {
            return false;
        }
        return this.failures == other.failures;
    }

    @Override
    public final int hashCode() {
        // For dueAt 1000 and failures 2: Long.hashCode(1000) is 1000, so the hash is 1000 * 31 + 2
        // = 31002.
        return (Long.hashCode(this.dueAt) * 31) + Integer.hashCode(this.failures);
    }

    @Override
    public final String toString() {
        return "Retry(dueAt=" + this.dueAt + ", failures=" + this.failures + ")";
    }
}
