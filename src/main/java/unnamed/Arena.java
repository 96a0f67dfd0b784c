package unnamed;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

/**
 * An arena of a pooled allocator (ByteBufCache), one kind of memory each (DirectBufferAllocator
 * for direct buffers). Requests up to the chunk size get runs of pages of pooled chunks, which
 * move between usage lists (CacheTier) as they fill and empty; bigger ones get a chunk of their
 * own (newUnpooledChunk), destroyed when the buffer is freed. threadCacheCount counts the thread
 * caches bound to the arena, so new threads pick the least used one.
 */
public abstract class Arena {
    public static final boolean hasUnsafe = PlatformInfo.hasUnsafe();

    public final ByteBufCache parent;
    public final ArenaParams params;
    /** The size classes of this arena (bucketSizes). */
    public final ArenaParams sizes;
    /** Per small size class, the head of the list of runs with free slots of that size. */
    public final SlotSet[] slotHeads;
    public final AtomicInteger threadCacheCount = new AtomicInteger();
    public final AtomicLong allocations = new AtomicLong();
    public final AtomicLong deallocations = new AtomicLong();
    public final AtomicLong activeBytes = new AtomicLong();
    private final ReentrantLock lock = new ReentrantLock();
    // The usage lists of the pooled chunks, from newly made (init) to full (q100).
    public final CacheTier qInit;
    public final CacheTier q000;
    public final CacheTier q025;
    public final CacheTier q050;
    public final CacheTier q075;
    public final CacheTier q100;

    protected Arena(PooledAllocator parent, ArenaParams params) {
        this.parent = (ByteBufCache) parent;
        this.params = params;
        this.sizes = params;
        int classes = params != null ? params.bucketSizes.length : 0;
        this.slotHeads = new SlotSet[classes];
        for (int i = 0; i < classes; i++) {
            slotHeads[i] = new SlotSet(i);
        }
        int chunkSize = params != null ? params.chunkSize : 0;
        q100 = new CacheTier(this, null, 100, Integer.MAX_VALUE, chunkSize);
        q075 = new CacheTier(this, q100, 75, 100, chunkSize);
        q050 = new CacheTier(this, q075, 50, 100, chunkSize);
        q025 = new CacheTier(this, q050, 25, 75, chunkSize);
        q000 = new CacheTier(this, q025, 1, 50, chunkSize);
        qInit = new CacheTier(this, q000, Integer.MIN_VALUE, 25, chunkSize);
        q100.nextTier = q075;
        q075.nextTier = q050;
        q050.nextTier = q025;
        q025.nextTier = q000;
        q000.nextTier = null;
        qInit.nextTier = qInit;
    }

    public abstract void destroyChunk(CacheEntry chunk);

    public abstract boolean isDirect();

    /** Copies length bytes from source at sourceOffset into target's memory at its offset. */
    public abstract void memoryCopy(Object source, int sourceOffset, PooledByteBuf target, int length);

    public abstract PooledByteBuf newByteBuf(int maxCapacity);

    public abstract CacheEntry newChunk(int pageSize, int maxPageIndex, int pageShifts, int chunkSize);

    public abstract CacheEntry newUnpooledChunk(int capacity);

    public final void lock() {
        lock.lock();
    }

    public final void unlock() {
        lock.unlock();
    }

    /** A new buffer of reqCapacity bytes that may grow to maxCapacity. */
    public final PooledByteBuf allocate(Cache cache, int reqCapacity, int maxCapacity) {
        PooledByteBuf buf = newByteBuf(maxCapacity);
        allocate(cache, buf, reqCapacity);
        return buf;
    }

    /**
     * Gives buf reqCapacity bytes: a run of pages of a pooled chunk (the fullest lists that still
     * have room are tried first, then a new chunk), or a chunk of its own when the request is
     * bigger than a chunk.
     */
    public final void allocate(Cache cache, PooledByteBuf buf, int reqCapacity) {
        allocations.incrementAndGet();
        int sizeIdx = sizeIndex(reqCapacity);
        if (sizeIdx < 0) {
            CacheEntry chunk = newUnpooledChunk(reqCapacity);
            activeBytes.addAndGet(chunk.chunkSize);
            buf.initUnpooled(chunk, reqCapacity);
            return;
        }
        lock();
        try {
            if (q050.removeMatching(buf, reqCapacity, sizeIdx, cache)
                    || q025.removeMatching(buf, reqCapacity, sizeIdx, cache)
                    || q000.removeMatching(buf, reqCapacity, sizeIdx, cache)
                    || qInit.removeMatching(buf, reqCapacity, sizeIdx, cache)
                    || q075.removeMatching(buf, reqCapacity, sizeIdx, cache)) {
                return;
            }
            CacheEntry chunk = newChunk(params.pageSize, params.chunkSize >> params.pageShifts, params.pageShifts, params.chunkSize);
            activeBytes.addAndGet(chunk.chunkSize);
            chunk.tryAcquire(buf, reqCapacity, sizeIdx, cache);
            qInit.insert(chunk);
        } finally {
            unlock();
        }
    }

    /** The smallest size class that holds size bytes, or -1 above the chunk size. */
    public final int sizeIndex(int size) {
        if (params == null) {
            return -1;
        }
        int[] classes = params.bucketSizes;
        int lo = 0;
        int hi = classes.length - 1;
        if (hi < 0 || size > classes[hi]) {
            return -1;
        }
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (classes[mid] >= size) {
                hi = mid;
            } else {
                lo = mid + 1;
            }
        }
        return lo;
    }

    /** Frees the memory a buffer held. */
    public final void free(CacheEntry chunk, ByteBuffer nioBuffer, long handle, int normCapacity, Cache cache) {
        free(chunk, handle, normCapacity, nioBuffer, false);
    }

    /** Frees a chunk's memory; finalizer is set when a dead thread's cache is cleaned up. */
    public final void free(CacheEntry chunk, long handle, int normCapacity, ByteBuffer nioBuffer, boolean finalizer) {
        deallocations.incrementAndGet();
        chunk.pinnedBytes.add(-normCapacity);
        if (!chunk.unpooled) {
            boolean keep;
            lock();
            try {
                // The run goes back to its chunk; a chunk that no list takes any more is destroyed.
                keep = chunk.tier.release(chunk, handle, nioBuffer);
            } finally {
                unlock();
            }
            if (keep) {
                return;
            }
        }
        activeBytes.addAndGet(-chunk.chunkSize);
        destroyChunk(chunk);
    }
}
