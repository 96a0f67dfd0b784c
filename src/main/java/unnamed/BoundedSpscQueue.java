/*
 * Bounded ring-buffer queue of non-null objects. Producers claim slots by compare-and-swap on the
 * producer index, and one consumer removes elements by advancing the consumer index with ordered
 * stores. A null slot is free. Because offer claims an index before it stores the element, a
 * consumer may briefly see a claimed slot that is still null. poll and peek spin through that gap,
 * while peek2 and drainTo treat it as empty. Capacity is mask + 1, and slot offsets come from
 * UnsafeArrays.offset(index, mask).
 */
package unnamed;

import sun.misc.Unsafe;

public final class BoundedSpscQueue extends ConsumerIndexField {
    public BoundedSpscQueue(int capacity) {
        super(capacity);
    }

    @Override
    public final boolean offer(Object obj) {
        // Null is rejected with a NullPointerException because a null slot means empty.
        obj.getClass();
        long producerLimit = getProducerLimit();
        while (true) {
            long currentProducerIndex = maxBytes();
            long indexMask = mask;
            // The producer limit is cached so offer does not read the consumer index every time.
            // Only when the limit is reached is it recomputed as consumer index plus capacity; for
            // example, mask 7 and consumer index 3 give 11, so producer index 11 means full.
            if (currentProducerIndex >= producerLimit) {
                long consumerLimit = getConsumerIndex() + indexMask + 1;
                if (currentProducerIndex >= consumerLimit) {
                    return false;
                }
                producerLimit = consumerLimit;
                UnsafeAccess.unsafe.putOrderedLong(this, ProducerLimitField.producerLimitOffset, producerLimit);
            }
            // If another producer wins the swap, the loop retries with a fresh index. The winner
            // owns the slot and publishes the element with an ordered store.
            if (UnsafeAccess.unsafe.compareAndSwapLong(this, ProducerIndexField.producerIndexOffset, currentProducerIndex, currentProducerIndex + 1)) {
                long offset = UnsafeArrays.offset(currentProducerIndex, indexMask);
                UnsafeArrays.putOrdered(this.buffer, offset, obj);
                return true;
            }
        }
    }

    @Override
    public final Object poll() {
        Unsafe unsafe = UnsafeAccess.unsafe;
        // The consumer index is read plainly and written with an ordered store rather than a CAS,
        // so poll, peek, peek2 and drainTo must all run on one consumer thread.
        long index = unsafe.getLong(this, ConsumerIndexField.CONSUMER_INDEX_OFFSET);
        long offset = UnsafeArrays.offset(index, mask);
        Object[] elements = this.buffer;
        Object element = unsafe.getObjectVolatile(elements, offset);
        if (element == null) {
            // A null slot at the producer index means the queue is empty. Below that index, a
            // producer has claimed the slot but not yet stored into it, so the loop spins until
            // the element appears.
            if (index == maxBytes()) {
                return null;
            }
            do {
                unsafe = UnsafeAccess.unsafe;
                element = unsafe.getObjectVolatile(elements, offset);
            } while (element == null);
        }
        // The slot is nulled before the index moves. Otherwise a producer that sees the new index
        // could refill the slot, and this null store would erase its element.
        UnsafeArrays.putPlain(elements, offset, null);
        unsafe.putOrderedLong(this, ConsumerIndexField.CONSUMER_INDEX_OFFSET, index + 1);
        return element;
    }

    @Override
    public final Object peek() {
        Unsafe unsafe = UnsafeAccess.unsafe;
        long index = unsafe.getLong(this, ConsumerIndexField.CONSUMER_INDEX_OFFSET);
        long offset = UnsafeArrays.offset(index, mask);
        Object[] elements = this.buffer;
        Object element = unsafe.getObjectVolatile(elements, offset);
        if (element != null) {
            return element;
        }
        if (index == maxBytes()) {
            return null;
        }
        do {
            element = UnsafeAccess.unsafe.getObjectVolatile(elements, offset);
        } while (element == null);
        return element;
    }

    @Override
    public final Object peek2() {
        Unsafe unsafe = UnsafeAccess.unsafe;
        long indexOffset = ConsumerIndexField.CONSUMER_INDEX_OFFSET;
        long index = unsafe.getLong(this, indexOffset);
        long offset = UnsafeArrays.offset(index, mask);
        Object[] elements = this.buffer;
        Object element = unsafe.getObjectVolatile(elements, offset);
        // Unlike poll, a claimed but unwritten slot counts as empty here, so a null result does
        // not prove the queue is empty.
        if (element == null) {
            return null;
        }
        UnsafeArrays.putPlain(elements, offset, null);
        unsafe.putOrderedLong(this, indexOffset, index + 1);
        return element;
    }

    @Override
    public final int drainTo(HandlePool ha, int limit) {
        // A negative limit goes to FieldElement.illegalArgument. A zero limit returns without
        // touching the queue.
        if (limit < 0) {
            FieldElement.illegalArgument(ResourceUtils.concatWithInt(limit, "limit is negative: "));
            return 0;
        }
        if (limit == 0) {
            return 0;
        }
        long index = UnsafeAccess.unsafe.getLong(this, ConsumerIndexField.CONSUMER_INDEX_OFFSET);
        // One element is removed per step, and the loop stops at the first null slot without
        // spinning. For example, consumer index 5, limit 3 and slots 5 and 6 filled give 2 and
        // leave the index at 7. The index advances before pushLocal, so each element is already
        // out of the queue when it is handed over.
        for (int drained = 0; drained < limit; drained++) {
            long current = drained + index;
            long offset = UnsafeArrays.offset(current, mask);
            Unsafe unsafe = UnsafeAccess.unsafe;
            Object[] elements = this.buffer;
            Object element = unsafe.getObjectVolatile(elements, offset);
            if (element == null) {
                return drained;
            }
            UnsafeArrays.putPlain(elements, offset, null);
            unsafe.putOrderedLong(this, ConsumerIndexField.CONSUMER_INDEX_OFFSET, current + 1);
            ha.pushLocal(element);
        }
        return limit;
    }
}
