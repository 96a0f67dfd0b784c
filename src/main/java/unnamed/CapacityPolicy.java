package unnamed;

import java.util.AbstractQueue;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicLongFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * The multi-producer single-consumer chunked queue of SizePolicy, kept in AtomicReferenceArray
 * chunks for platforms without Unsafe. A subclass fixes the policy, each part under one of two
 * names: the capacity, the capacity of the current chunk, the room left and the next chunk's length.
 */
public abstract class CapacityPolicy extends AbstractQueue implements TaskQueue {
    private static final AtomicLongFieldUpdater<CapacityPolicy> PRODUCER_INDEX =
            AtomicLongFieldUpdater.newUpdater(CapacityPolicy.class, "producerIndex");
    private static final AtomicLongFieldUpdater<CapacityPolicy> PRODUCER_LIMIT =
            AtomicLongFieldUpdater.newUpdater(CapacityPolicy.class, "producerLimit");

    private volatile long producerIndex;
    private volatile long producerLimit;
    private volatile long consumerIndex;
    public long producerMask;
    public AtomicReferenceArray producerBuffer;
    public long consumerMask;
    public AtomicReferenceArray consumerBuffer;

    public CapacityPolicy(int initialCapacity) {
        int chunk = ProtocolCodecs.nextPowerOfTwo(Math.max(2, initialCapacity));
        long mask = (long) (chunk - 1) << 1;
        AtomicReferenceArray buffer = new AtomicReferenceArray(chunk + 1);
        this.producerBuffer = buffer;
        this.producerMask = mask;
        this.consumerBuffer = buffer;
        this.consumerMask = mask;
        this.producerLimit = mask;
    }

    // The policy, each under two names: a subclass overrides one name of every pair.

    public int capacity() {
        return emptySlot();
    }

    public int emptySlot() {
        return capacity();
    }

    /** How far the producer index may run ahead of the consumer within a chunk of the given mask. */
    public long wrapIndex(long mask) {
        return normalize(mask);
    }

    public long normalize(long mask) {
        return wrapIndex(mask);
    }

    /** Room left in the whole queue for the given producer and consumer indices. */
    public long remaining(long producerIndex, long consumerIndex) {
        return maxWindow(producerIndex, consumerIndex);
    }

    public long maxWindow(long producerIndex, long consumerIndex) {
        return remaining(producerIndex, consumerIndex);
    }

    /** The length of the chunk that follows the given full one. */
    public int arrayCapacity(AtomicReferenceArray buffer) {
        return lengthOf(buffer);
    }

    public int lengthOf(AtomicReferenceArray buffer) {
        return arrayCapacity(buffer);
    }

    private static int slotOf(long index, long mask) {
        return (int) ((index & mask) >> 1);
    }

    private static int linkSlot(long mask) {
        return (int) ((mask + 2) >> 1);
    }

    @Override
    public boolean offer(Object e) {
        if (e == null) {
            throw new NullPointerException();
        }
        while (true) {
            long pIndex = producerIndex;
            if ((pIndex & 1) == 1) {
                continue;
            }
            long mask = producerMask;
            AtomicReferenceArray buffer = producerBuffer;
            long limit = producerLimit;
            if (limit <= pIndex) {
                long cIndex = consumerIndex;
                long chunkCapacity = wrapIndex(mask);
                if (cIndex + chunkCapacity > pIndex) {
                    PRODUCER_LIMIT.compareAndSet(this, limit, cIndex + chunkCapacity);
                    continue;
                }
                if (remaining(pIndex, cIndex) <= 0) {
                    return false;
                }
                if (PRODUCER_INDEX.compareAndSet(this, pIndex, pIndex + 1)) {
                    resize(mask, buffer, pIndex, e);
                    return true;
                }
                continue;
            }
            if (PRODUCER_INDEX.compareAndSet(this, pIndex, pIndex + 2)) {
                buffer.lazySet(slotOf(pIndex, mask), e);
                return true;
            }
        }
    }

    private void resize(long oldMask, AtomicReferenceArray oldBuffer, long pIndex, Object e) {
        int length = arrayCapacity(oldBuffer);
        AtomicReferenceArray newBuffer = new AtomicReferenceArray(length);
        producerBuffer = newBuffer;
        long newMask = (long) (length - 2) << 1;
        producerMask = newMask;
        newBuffer.lazySet(slotOf(pIndex, newMask), e);
        oldBuffer.lazySet(linkSlot(oldMask), newBuffer);
        long room = remaining(pIndex, consumerIndex);
        producerLimit = pIndex + Math.min(newMask, room);
        producerIndex = pIndex + 2;
        oldBuffer.lazySet(slotOf(pIndex, oldMask), SizePolicy.FORWARD_MARKER);
    }

    @Override
    public Object poll() {
        AtomicReferenceArray buffer = consumerBuffer;
        long index = consumerIndex;
        long mask = consumerMask;
        int slot = slotOf(index, mask);
        Object e = buffer.get(slot);
        if (e == null) {
            if (index == producerIndex) {
                return null;
            }
            do {
                e = buffer.get(slot);
            } while (e == null);
        }
        if (e == SizePolicy.FORWARD_MARKER) {
            AtomicReferenceArray next = nextChunk(buffer, mask);
            slot = slotOf(index, consumerMask);
            e = next.get(slot);
            if (e == null) {
                throw new IllegalStateException("new buffer must have at least one element");
            }
            buffer = next;
        }
        buffer.lazySet(slot, null);
        consumerIndex = index + 2;
        return e;
    }

    @Override
    public Object peek() {
        AtomicReferenceArray buffer = consumerBuffer;
        long index = consumerIndex;
        long mask = consumerMask;
        int slot = slotOf(index, mask);
        Object e = buffer.get(slot);
        if (e == null && index != producerIndex) {
            do {
                e = buffer.get(slot);
            } while (e == null);
        }
        if (e == SizePolicy.FORWARD_MARKER) {
            AtomicReferenceArray next = nextChunk(buffer, mask);
            e = next.get(slotOf(index, consumerMask));
        }
        return e;
    }

    private AtomicReferenceArray nextChunk(AtomicReferenceArray buffer, long mask) {
        int link = linkSlot(mask);
        AtomicReferenceArray next = (AtomicReferenceArray) buffer.get(link);
        consumerBuffer = next;
        consumerMask = (long) (next.length() - 2) << 1;
        buffer.lazySet(link, SizePolicy.END_MARKER);
        return next;
    }

    @Override
    public int size() {
        long count = (producerIndex >> 1) - (consumerIndex >> 1);
        return count > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) Math.max(0, count);
    }

    @Override
    public boolean isEmpty() {
        return consumerIndex == producerIndex;
    }

    @Override
    public Iterator iterator() {
        return new ArrayChunkIterator(consumerBuffer, consumerIndex, producerIndex);
    }

    @Override
    public void clear() {
        while (poll() != null) {
        }
    }

    @Override
    public boolean offer2(LeaseToken leaseToken) {
        return offer(leaseToken);
    }

    @Override
    public int drainTo(HandlePool handlePool, int limit) {
        int n = 0;
        Object e;
        while (n < limit && (e = poll()) != null) {
            handlePool.pushLocal(e);
            n++;
        }
        return n;
    }

    @Override
    public Object peek2() {
        return poll();
    }
}
