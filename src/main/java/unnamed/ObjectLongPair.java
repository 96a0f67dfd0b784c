/*
 * Pairs any object with a long timestamp; both are final and set once.
 */
package unnamed;

public final class ObjectLongPair {
    public final Object value;
    public final long timestamp;

    public ObjectLongPair(Object value, long timestamp) {
        this.value = value;
        this.timestamp = timestamp;
    }
}
