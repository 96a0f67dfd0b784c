package unnamed;

import java.util.concurrent.locks.ReentrantLock;

/**
 * One allocation stripe of an arena (PoolArena): it cuts buffers out of its current chunk and,
 * when that is used up, parks it with the arena and takes the next one. A stripe owned by one
 * thread is used without locking; shared stripes are tried with a lock and skipped when busy.
 */
public final class CacheStripe {
    /** Marks a buffer whose chunk belongs to no stripe any more. */
    public static final ReferenceCountedBuffer sentinel = new ReferenceCountedBuffer();
    /** The recycled buffers that allocations are handed out in. */
    public static final DecoderFactory BUFFERS = new DecoderFactory();

    public final PoolArena owner;
    public final boolean shared;
    public final ReentrantLock lock = new ReentrantLock();
    public ReferenceCountedBuffer current;

    public CacheStripe(PoolArena owner, boolean shared) {
        this.owner = owner;
        this.shared = shared;
    }

    /** A buffer to allocate into, fresh from the recycler. */
    public SlicedNioBuffer acquire() {
        SlicedNioBuffer buf = (SlicedNioBuffer) BUFFERS.get();
        buf.resetRefCnt();
        return buf;
    }

    /**
     * Reserves size bytes for buf from the current chunk, or from a new one. A shared stripe that
     * another thread holds is not waited for: false, and the caller tries the next stripe.
     */
    public boolean tryAllocate(int size, int maxCapacity, SlicedNioBuffer buf) {
        if (!shared) {
            return allocate(size, maxCapacity, buf);
        }
        if (!lock.tryLock()) {
            return false;
        }
        try {
            return allocate(size, maxCapacity, buf);
        } finally {
            lock.unlock();
        }
    }

    private boolean allocate(int size, int maxCapacity, SlicedNioBuffer buf) {
        ReferenceCountedBuffer chunk = current;
        if (chunk != null) {
            if (chunk.available() >= size) {
                return chunk.transfer(buf, size, size, maxCapacity);
            }
            // Too little is left: the chunk goes back to the arena and a new one is taken.
            current = null;
            chunk.recycle();
        }
        chunk = owner.nextChunk(size, this);
        if (chunk == null) {
            return false;
        }
        chunk.holder = this;
        boolean done = chunk.transfer(buf, size, size, maxCapacity);
        if (chunk.available() > 0) {
            current = chunk;
        } else {
            chunk.recycle();
        }
        return done;
    }

    /** Gives up the current chunk. */
    public void free() {
        lock.lock();
        try {
            ReferenceCountedBuffer chunk = current;
            current = null;
            if (chunk != null) {
                chunk.holder = null;
                chunk.release();
            }
        } finally {
            lock.unlock();
        }
    }
}
