/*
 * Shared base for an array-backed queue: the constructor sizes a power-of-two buffer with a
 * matching index mask, and the class keeps a volatile producer index whose field offset is looked
 * up once by name. The consumer index and polling come from the concrete class, reached by casting
 * this to ConsumerIndexField and BoundedSpscQueue, so subclasses must implement both.
 */
package unnamed;

import java.util.AbstractQueue;
import java.util.Iterator;

public abstract class ArrayQueueBase extends AbstractQueue implements TaskQueue, Counters {

    public static final long PRODUCER_INDEX_OFFSET =
            UnsafeAccess.fieldOffset(ArrayQueueBase.class, "producerIndex");

    /**
     * Capacity minus one: a requested size of 5 becomes capacity 8 and mask 7.
     */
    public final long mask;
    public final Object[] buffer;
    private volatile long producerIndex;

    public ArrayQueueBase(final int requestedCapacity) {
        // build a queue that is at least the requested size
        int capacity = ProtocolCodecs.nextPowerOfTwo(requestedCapacity);
        mask = capacity - 1;
        int shift = UnsafeArrays.indexShift;

        Object[] array = new Object[capacity];
        buffer = array;
    }

    @Override
    public final int count() {
        // Reports the buffer capacity, not the number of queued elements; size gives that
        // estimate.
        return (int) (mask + 1);
    }

    @Override
    public final long maxBytes() {
        return producerIndex;
    }

    @Override
    public final void clear() {
        while (!(((BoundedSpscQueue) this).poll() == null)) {
            // consume until queue is empty
        }
    }

    @Override
    public boolean offer2(LeaseToken e) {
        return offer(e);
    }

    @Override
    public final boolean isEmpty() {
        return ((ConsumerIndexField) this).getConsumerIndex() >= maxBytes();
    }

    @Override
    public final Iterator iterator() {
        long cIndex = ((ConsumerIndexField) this).getConsumerIndex();
        long producerIndex = maxBytes();
        return new QueueIterator(cIndex, producerIndex, mask, buffer, 1);
    }

    @Override
    public final int size() {
        return Utils.estimateCount(this, 1);
    }

    @Override
    public final String toString() {
        return getClass().getName();
    }
}
