package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The cache of one thread of a pooled allocator: the heap and the direct arena the thread
 * allocates from, and the sizes its caches of freed small and normal buffers may take. Making a
 * cache binds it to its arenas; free lets go of them again, once.
 */
public final class Cache {
    public final Arena heapArena;
    public final Arena directArena;
    public final int smallCacheSize;
    public final int normalCacheSize;
    public final int maxCachedBufferCapacity;
    public final int freeSweepAllocationThreshold;
    public final boolean useFinalizer;
    public final CacheHolder holder;
    private final AtomicBoolean freed = new AtomicBoolean();
    public int allocations;

    public Cache(Arena heapArena, Arena directArena, int smallCacheSize, int normalCacheSize,
                 int maxCachedBufferCapacity, int freeSweepAllocationThreshold, boolean useFinalizer) {
        if (maxCachedBufferCapacity < 0 || freeSweepAllocationThreshold < 0) {
            throw new IllegalArgumentException("maxCachedBufferCapacity: " + maxCachedBufferCapacity
                    + ", freeSweepAllocationThreshold: " + freeSweepAllocationThreshold + " (expected: >= 0)");
        }
        this.heapArena = heapArena;
        this.directArena = directArena;
        this.smallCacheSize = smallCacheSize;
        this.normalCacheSize = normalCacheSize;
        this.maxCachedBufferCapacity = maxCachedBufferCapacity;
        this.freeSweepAllocationThreshold = freeSweepAllocationThreshold;
        this.useFinalizer = useFinalizer;
        if (heapArena != null) {
            heapArena.threadCacheCount.incrementAndGet();
        }
        if (directArena != null) {
            directArena.threadCacheCount.incrementAndGet();
        }
        // A finalizer-backed holder frees the cache when the thread is gone without cleaning up.
        this.holder = useFinalizer ? new CacheHolder(this) : null;
    }

    /** Lets go of the arenas; only the first call counts. */
    public void free(boolean finalizer) {
        if (!freed.compareAndSet(false, true)) {
            return;
        }
        if (holder != null && !finalizer) {
            CacheHolder.clear(holder);
        }
        if (heapArena != null) {
            heapArena.threadCacheCount.decrementAndGet();
        }
        if (directArena != null) {
            directArena.threadCacheCount.decrementAndGet();
        }
    }

    /** Called by the holder's finalizer: the cache of a dead thread is freed. */
    public void evict(boolean finalizer) {
        free(finalizer);
    }

    /** Drops cached buffers that were not reused lately; counts restart. */
    public void trim() {
        allocations = 0;
    }
}
