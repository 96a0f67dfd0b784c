/*
 * A mutable counter that starts at zero, with a fixed creation time and an update time that can
 * change.
 */
package unnamed;

public final class TimedCounter {
    public final long createdAt;
    public long updatedAt;
    public int count;

    public TimedCounter(long createdAt, long updatedAt) {
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.count = 0;
    }
}
