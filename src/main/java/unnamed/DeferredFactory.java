/*
 * Per-thread value factory with two modes chosen by constructor. Kind 0 builds an arena array from
 * a PooledBufferAllocator2; kind 1 builds a Cache bound to the least-loaded heap and direct arenas
 * of a ByteBufCache, and may schedule periodic trimming. onRemoval frees whatever create produced
 * in the same mode.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public final class DeferredFactory extends ThreadLocalVariable {
    public final Object target;
    public final int kind;
    /**
     * When true, the factory builds real arenas or caches even on threads with no ThreadMatcher
     * bound.
     */
    public final boolean strictMode;

    public DeferredFactory(ByteBufCache bytebufcache, boolean flag) {
        super();
        kind = 1;
        target = bytebufcache;
        strictMode = flag;
    }

    public DeferredFactory(PooledBufferAllocator2 allocator, boolean generalLockCache) {
        super();
        kind = 0;
        target = allocator;
        strictMode = generalLockCache;
    }

    /**
     * Returns null for a null or empty array. An arena with no thread caches is returned at once;
     * otherwise the smallest threadCacheCount wins, and the first arena wins a tie. For example,
     * counts [2, 1, 1] pick index 1.
     */
    public static Arena pickLeastLoaded(Arena[] arenas) {
        if (arenas != null && arenas.length != 0) {
            Arena arena = arenas[0];
            if (arena.threadCacheCount.get() == 0) {
                return arena;
            }
            for (int i = 1; i < arenas.length; i++) {
                Arena candidate = arenas[i];
                if (candidate.threadCacheCount.get() < arena.threadCacheCount.get()) {
                    arena = candidate;
                }
            }
            return arena;
        }
        return null;
    }

    @Override
    public final Object create() {
        switch (kind) {
            case 0:
                // Outside strict mode, threads without a ThreadMatcher in ScopedValueHolder.LOCAL
                // get null instead of arenas.
                return !strictMode && (ThreadMatcher) ScopedValueHolder.LOCAL.get() == null
                        ? null
                        : PooledBufferAllocator2.createArenas((PooledBufferAllocator2) target, true);
            default: {
                Cache cache;
                // Arena choice is serialized on this factory, so concurrent threads read the load
                // counts one at a time.
                synchronized (this) {
                    Arena heapArena = pickLeastLoaded(((ByteBufCache) target).heapArenas);
                    Arena directArena = pickLeastLoaded(((ByteBufCache) target).directArenas);
                    Thread thread = Thread.currentThread();
                    ThreadMatcher executor = (ThreadMatcher) ScopedValueHolder.LOCAL.get();
                    if (!strictMode && !(thread instanceof FastLocalThread) && executor == null) {
                        // Plain threads outside strict mode get a cache with all sizes zero.
                        cache = new Cache(heapArena, directArena, 0, 0, 0, 0, false);
                    } else {
                        ByteBufCache tmp = (ByteBufCache) target;
                        cache = new Cache(heapArena, directArena, tmp.smallCacheSize, tmp.normalCacheSize,
                                ByteBufCache.maxCachedBufferCapacity, ByteBufCache.freeSweepThreshold,
                                ByteBufCache.restrictToFastThreads && !(thread instanceof FastLocalThread) ? false : true);
                        long interval = ByteBufCache.trimIntervalMillis;
                        // Trimming is scheduled only with a positive interval and a bound
                        // executor. The executor must also be a SchedulingExecutor, or the cast
                        // fails.
                        if (interval > 0L && executor != null) {
                            TrimTask trimTask = ((ByteBufCache) target).trimTask;
                            TimeUnit unit = TimeUnit.MILLISECONDS;
                            ((SchedulingExecutor) executor).scheduleAtFixedRate(trimTask, interval, interval, unit);
                        }
                    }
                }
                return cache;
            }
        }
    }

    @Override
    public final void onRemoval(Object obj) {
        int i = kind;
        int j = 0;
        switch (i) {
            case 0: {
                PoolArena[] pools = (PoolArena[]) obj;
                // A null arena array, as produced by create in kind 0, is ignored.
                if (pools != null) {
                    int k = pools.length;
                    for (; j < k; j++)
                        pools[j].free();
                }
                return;
            }
            default:
                ((Cache) obj).free(false);
                return;
        }
    }

}
