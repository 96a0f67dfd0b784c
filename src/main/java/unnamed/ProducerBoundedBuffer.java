/*
 * Adds to ArrayQueueBase a volatile producer limit that starts at the capacity. Its memory offset
 * is computed once, in the static initializer.
 */
package unnamed;

public abstract class ProducerBoundedBuffer extends ArrayQueueBase {

    public ProducerBoundedBuffer(int capacity) {
        super(capacity);
        producerLimit = capacity;
    }

    // Memory offset of producerLimit, resolved by field name
    public static final long PRODUCER_LIMIT_OFFSET;

    static {
        // The lookup is by string, so renaming producerLimit breaks it.
        PRODUCER_LIMIT_OFFSET = UnsafeAccess.fieldOffset(ProducerBoundedBuffer.class, "producerLimit");
    }

    /**
     * volatile so that getProducerLimit sees writes made by other threads.
     */
    private volatile long producerLimit;

    public final long getProducerLimit() {
        return producerLimit;
    }
}
