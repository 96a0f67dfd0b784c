/*
 * Adds a volatile consumer index to the ring buffer queue. It also publishes that field's offset
 * from UnsafeHolder for direct memory access.
 */
package unnamed;

public abstract class ConsumerIndexedRing extends RingBufferQueue2 {
    public static final long CONSUMER_INDEX_OFFSET = UnsafeHolder.fieldOffset(ConsumerIndexedRing.class, "consumerIndex");

    private volatile long consumerIndex;

    public final long consumerIndex() {
        return consumerIndex;
    }

    public ConsumerIndexedRing(int capacity) {
        super(capacity);
    }
}
