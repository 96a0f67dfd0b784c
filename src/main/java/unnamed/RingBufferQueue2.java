/*
 * Abstract base for a ring-buffer queue whose capacity is rounded to a power of two. The
 * constructor builds an object buffer and a parallel sequence array, and seeds every slot's
 * sequence with its own index. The volatile producerIndex is read through maxBytes. The consumer
 * side is reached by casting this to ConsumerIndexedRing (isEmpty, iterator) and to
 * BoundedRingQueue (clear), so a concrete subclass must implement those types or those calls fail
 * with ClassCastException.
 */
package unnamed;

import java.util.AbstractQueue;
import java.util.Iterator;

public abstract class RingBufferQueue2 extends AbstractQueue implements TaskQueue, Counters {

    // Memory offset of the producerIndex field, looked up by name
    public static final long PRODUCER_INDEX_OFFSET = UnsafeAccess.fieldOffset(RingBufferQueue2.class, "producerIndex");
    private volatile long producerIndex;
    public final long mask;
    public final Object[] buffer;
    public final long[] sequences;

    public RingBufferQueue2(int size) {
        int normalizedSize = ProtocolCodecs.nextPowerOfTwo(size);

        // With the size rounded to a power of two, slot = index & mask; for example, a requested
        // size of 10 becomes 16 and mask 15, so index 17 maps to slot 1.
        mask = normalizedSize - 1;

        int arrayShift = UnsafeArrays.indexShift;

        buffer = new Object[normalizedSize];

        // Derived from mask rather than normalizedSize, so sequences always has exactly as many
        // slots as buffer.
        int cap = (int) (mask + 1L);
        int longShift = LongArrayAccess.indexShift;

        sequences = new long[cap];

        // Each slot starts with its own index as sequence
        for (long i = 0L; i < cap; i += 1L) {
            // Ordered stores make each slot's initial sequence i visible to other threads before
            // the queue is used; slot 3 starts with sequence 3.
            LongArrayAccess.putOrdered(LongArrayAccess.elementOffset(i, mask), i, sequences);
        }
    }

    @Override
    public final int count() {
        // Returns the fixed capacity (mask + 1), not the number of queued elements.
        long cap = mask + 1;

        return (int) cap;
    }

    @Override
    public final long maxBytes() {
        // Despite its name, this is a volatile read of producerIndex, the position of the next
        // slot to be produced.
        return producerIndex;
    }

    @Override
    public final void clear() {
        // Drains by polling until poll returns null, so elements that other threads add during the
        // loop may also be removed.
        while (((BoundedRingQueue) this).poll() != null) {
        }
    }

    @Override
    public final boolean isEmpty() {
        long consumer = ((ConsumerIndexedRing) this).consumerIndex();
        // Empty when the consumer index has caught up with (or passed) the producer index; the two
        // reads are not atomic together.
        return consumer >= maxBytes();
    }

    @Override
    public final Iterator iterator() {
        // The iterator covers a snapshot from the current consumer index up to the producer index
        // read on the next line; later offers are not included.
        long startIndex = ((ConsumerIndexedRing) this).consumerIndex();
        long endIndex = maxBytes();
        Object[] buffer = this.buffer;
        long mask = this.mask;

        QueueIterator iterator = new QueueIterator(startIndex, endIndex, mask, buffer, 0);
        return iterator;
    }

    @Override
    public final int size() {
        // The count is delegated to Utils.estimateCount with the argument 1 instead of being
        // derived here from the two indices.
        final int c = 1;

        return Utils.estimateCount(this, c);
    }

    @Override
    public final String toString() {
        return this.getClass().getName();
    }
}
