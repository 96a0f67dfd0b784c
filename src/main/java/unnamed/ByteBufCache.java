package unnamed;

/**
 * The pooled allocator: a set of direct arenas (and heap arenas where there are any), and per
 * thread a Cache bound to the least used of them (threadCache). Buffers come from the calling
 * thread's direct arena.
 */
public class ByteBufCache extends PooledAllocator {
    public static final int maxCachedBufferCapacity =
            Math.max(0, SystemProperties.getInt(32 * 1024, "io.netty.allocator.maxCachedBufferCapacity"));
    public static final int freeSweepThreshold =
            Math.max(0, SystemProperties.getInt(8192, "io.netty.allocator.cacheTrimInterval"));
    public static final long trimIntervalMillis =
            SystemProperties.getLong(0L, "io.netty.allocator.cacheTrimIntervalMillis");
    public static final boolean restrictToFastThreads =
            !SystemProperties.getBoolean("io.netty.allocator.useCacheForAllThreads", false);
    /** How many spare direct buffers a chunk keeps for reuse. */
    public static final int spareLimit =
            Math.max(0, SystemProperties.getInt(1023, "io.netty.allocator.maxCachedByteBuffersPerChunk"));

    public final Arena[] heapArenas;
    public final Arena[] directArenas;
    public final int smallCacheSize;
    public final int normalCacheSize;
    public final TrimTask trimTask;
    public final DeferredFactory threadCache;

    public ByteBufCache(int nDirectArena, int pageSize, int pageShifts, int chunkSize, int alignment,
                        int smallCacheSize, int normalCacheSize, boolean useCacheForAllThreads) {
        this.smallCacheSize = smallCacheSize;
        this.normalCacheSize = normalCacheSize;
        this.heapArenas = new Arena[0];
        ArenaParams params = new ArenaParams(pageSize, pageShifts, chunkSize, alignment);
        this.directArenas = new Arena[nDirectArena];
        for (int i = 0; i < nDirectArena; i++) {
            directArenas[i] = new DirectBufferAllocator(this, params);
        }
        this.trimTask = new TrimTask(this);
        this.threadCache = new DeferredFactory(this, useCacheForAllThreads);
    }

    /** A direct buffer from the calling thread's arena, or an unpooled one when it has none. */
    public AbstractByteBuf newDirectBuffer(int initialCapacity, int maxCapacity) {
        Cache cache = (Cache) threadCache.get();
        Arena arena = cache != null ? cache.directArena : null;
        if (arena != null) {
            return arena.allocate(cache, initialCapacity, maxCapacity);
        }
        return LeakAwareAllocator.DEFAULT.directBuffer(initialCapacity, maxCapacity);
    }
}
