package unnamed;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.AbstractQueue;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicLongFieldUpdater;

/**
 * A multi-producer single-consumer queue kept in linked array chunks. Indices advance by two; an
 * odd producer index means a producer is linking a new chunk. A full chunk's last slot links to the
 * next one and the producer leaves FORWARD_MARKER where its element would have gone; the consumer
 * marks a chunk it has left with END_MARKER. A subclass fixes the policy: the capacity, the size of
 * the next chunk, the capacity of the current chunk and the room left, each under one of two names.
 */
public abstract class SizePolicy extends AbstractQueue implements TaskQueue {
    public static final Object FORWARD_MARKER = ChunkMarkers.FORWARD_MARKER;
    public static final Object END_MARKER = ChunkMarkers.END_MARKER;

    private static final VarHandle SLOT = MethodHandles.arrayElementVarHandle(Object[].class);
    private static final AtomicLongFieldUpdater<SizePolicy> PRODUCER_INDEX =
            AtomicLongFieldUpdater.newUpdater(SizePolicy.class, "producerIndex");
    private static final AtomicLongFieldUpdater<SizePolicy> PRODUCER_LIMIT =
            AtomicLongFieldUpdater.newUpdater(SizePolicy.class, "producerLimit");

    private volatile long producerIndex;
    private volatile long producerLimit;
    private volatile long consumerIndex;
    public long producerMask;
    public Object[] producerBuffer;
    public long consumerMask;
    public Object[] consumerBuffer;

    public SizePolicy(int initialCapacity) {
        int chunk = ProtocolCodecs.nextPowerOfTwo(Math.max(2, initialCapacity));
        long mask = (long) (chunk - 1) << 1;
        Object[] buffer = new Object[chunk + 1];
        this.producerBuffer = buffer;
        this.producerMask = mask;
        this.consumerBuffer = buffer;
        this.consumerMask = mask;
        this.producerLimit = mask;
    }

    // The policy, each under two names: a subclass overrides one name of every pair.

    public int capacity() {
        return getCapacity();
    }

    public int getCapacity() {
        return capacity();
    }

    /** The length of the chunk that follows the given full one. */
    public int nextBufferSize(Object[] buffer) {
        return measure(buffer);
    }

    public int measure(Object[] buffer) {
        return nextBufferSize(buffer);
    }

    /** How far the producer index may run ahead of the consumer within a chunk of the given mask. */
    public long bufferCapacity(long mask) {
        return identity(mask);
    }

    public long identity(long mask) {
        return bufferCapacity(mask);
    }

    /** Room left in the whole queue for the given producer and consumer indices. */
    public long available(long producerIndex, long consumerIndex) {
        return saturatingAdd(producerIndex, consumerIndex);
    }

    public long saturatingAdd(long producerIndex, long consumerIndex) {
        return available(producerIndex, consumerIndex);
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
            Object[] buffer = producerBuffer;
            long limit = producerLimit;
            if (limit <= pIndex) {
                long cIndex = consumerIndex;
                long chunkCapacity = bufferCapacity(mask);
                if (cIndex + chunkCapacity > pIndex) {
                    PRODUCER_LIMIT.compareAndSet(this, limit, cIndex + chunkCapacity);
                    continue;
                }
                if (available(pIndex, cIndex) <= 0) {
                    return false;
                }
                if (PRODUCER_INDEX.compareAndSet(this, pIndex, pIndex + 1)) {
                    resize(mask, buffer, pIndex, e);
                    return true;
                }
                continue;
            }
            if (PRODUCER_INDEX.compareAndSet(this, pIndex, pIndex + 2)) {
                SLOT.setRelease(buffer, slotOf(pIndex, mask), e);
                return true;
            }
        }
    }

    private void resize(long oldMask, Object[] oldBuffer, long pIndex, Object e) {
        int length = nextBufferSize(oldBuffer);
        Object[] newBuffer = new Object[length];
        producerBuffer = newBuffer;
        long newMask = (long) (length - 2) << 1;
        producerMask = newMask;
        SLOT.setRelease(newBuffer, slotOf(pIndex, newMask), e);
        SLOT.setRelease(oldBuffer, linkSlot(oldMask), newBuffer);
        long room = available(pIndex, consumerIndex);
        producerLimit = pIndex + Math.min(newMask, room);
        producerIndex = pIndex + 2;
        SLOT.setRelease(oldBuffer, slotOf(pIndex, oldMask), FORWARD_MARKER);
    }

    @Override
    public Object poll() {
        Object[] buffer = consumerBuffer;
        long index = consumerIndex;
        long mask = consumerMask;
        int slot = slotOf(index, mask);
        Object e = SLOT.getAcquire(buffer, slot);
        if (e == null) {
            if (index == producerIndex) {
                return null;
            }
            do {
                e = SLOT.getAcquire(buffer, slot);
            } while (e == null);
        }
        if (e == FORWARD_MARKER) {
            Object[] next = nextChunk(buffer, mask);
            slot = slotOf(index, consumerMask);
            e = SLOT.getAcquire(next, slot);
            if (e == null) {
                throw new IllegalStateException("new buffer must have at least one element");
            }
            buffer = next;
        }
        SLOT.setRelease(buffer, slot, null);
        consumerIndex = index + 2;
        return e;
    }

    @Override
    public Object peek() {
        Object[] buffer = consumerBuffer;
        long index = consumerIndex;
        long mask = consumerMask;
        int slot = slotOf(index, mask);
        Object e = SLOT.getAcquire(buffer, slot);
        if (e == null && index != producerIndex) {
            do {
                e = SLOT.getAcquire(buffer, slot);
            } while (e == null);
        }
        if (e == FORWARD_MARKER) {
            Object[] next = nextChunk(buffer, mask);
            e = SLOT.getAcquire(next, slotOf(index, consumerMask));
        }
        return e;
    }

    private Object[] nextChunk(Object[] buffer, long mask) {
        int link = linkSlot(mask);
        Object[] next = (Object[]) SLOT.getAcquire(buffer, link);
        consumerBuffer = next;
        consumerMask = (long) (next.length - 2) << 1;
        SLOT.setRelease(buffer, link, END_MARKER);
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
