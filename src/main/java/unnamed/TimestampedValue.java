/*
 * Pairs a Task with a long timestamp. Both are set once at construction.
 */
package unnamed;

public final class TimestampedValue {
    public final long timestamp;
    public final Task value;

    public TimestampedValue(long timestamp, Task value) {
        this.timestamp = timestamp;
        this.value = value;
    }

}
