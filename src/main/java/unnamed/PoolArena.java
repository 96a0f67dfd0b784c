package unnamed;

/**
 * A group of allocation stripes for one size class (or, for the shared arena, for every size up
 * to the cached maximum). Chunks come from the arena's chunk cache, else from its slot factory,
 * else straight from the memory provider; a chunk a stripe has used up is parked in the cache.
 * A thread-local arena has one stripe, owned by its thread; a shared one has magazineCount.
 */
public final class PoolArena extends ArenaBase {
    public final PooledBufferAllocator2 current;
    public final SessionFactory2 provider;
    /** Makes the chunks of this arena's size class, or null to take plain chunks from the provider. */
    public final SlotFactory factory;
    /** Chunks with room left, kept for the next stripe that needs one. */
    public final Objects2 cache;
    /** The owning thread of a thread-local arena, else null. */
    public final Thread thread;
    public final CacheStripe[] stripes;

    public PoolArena(PooledBufferAllocator2 allocator, SessionFactory2 provider, Object chunkFactory, boolean threadLocal) {
        this.current = allocator;
        this.provider = provider;
        this.thread = threadLocal ? Thread.currentThread() : null;
        if (chunkFactory instanceof CodecFactory) {
            CodecFactory codec = (CodecFactory) chunkFactory;
            this.factory = codec.createSession(this);
            Object chunkCache = codec.openSession(threadLocal);
            this.cache = chunkCache instanceof Objects2 ? (Objects2) chunkCache : null;
        } else {
            this.factory = null;
            this.cache = null;
        }
        int count = threadLocal ? 1 : Math.max(1, Integer.highestOneBit(PooledBufferAllocator2.magazineCount));
        this.stripes = new CacheStripe[count];
        for (int i = 0; i < count; i++) {
            stripes[i] = new CacheStripe(this, !threadLocal);
        }
    }

    public static CacheStripe[] stripes(PoolArena arena) {
        return arena.stripes;
    }

    /**
     * Allocates size bytes into buf (or into a new buffer when buf is null). The stripes are
     * tried from the one the thread id picks; null when every stripe was busy.
     */
    public SlicedNioBuffer tryAllocate(int size, int maxCapacity, Thread currentThread, SlicedNioBuffer buf) {
        boolean reallocate = buf != null;
        CacheStripe[] all = stripes;
        int mask = all.length - 1;
        int start = (int) (currentThread.getId() & mask);
        for (int i = 0, n = all.length << 1; i < n; i++) {
            CacheStripe stripe = all[(start + i) & mask];
            if (buf == null) {
                buf = stripe.acquire();
            }
            if (stripe.tryAllocate(size, maxCapacity, buf)) {
                return buf;
            }
        }
        if (!reallocate && buf != null) {
            buf.release();
        }
        return null;
    }

    /** The next chunk for stripe with at least size bytes free. */
    public ReferenceCountedBuffer nextChunk(int size, CacheStripe stripe) {
        Objects2 chunks = cache;
        if (chunks != null) {
            ReferenceCountedBuffer cached = chunks.poll(size);
            if (cached != null) {
                if (cached.available() >= size) {
                    return cached;
                }
                parkNext(cached);
            }
        }
        if (factory != null) {
            return factory.open(size, stripe);
        }
        int capacity = Math.max(size, PooledBufferAllocator2.defaultChunkSize);
        AbstractByteBuf memory = provider.createSession(capacity, capacity);
        ReferenceCountedBuffer chunk = new ReferenceCountedBuffer(memory, stripe);
        current.queue.value.add(chunk.capacity);
        return chunk;
    }

    /** Keeps chunk for later when it has room left and the cache takes it; false otherwise. */
    public boolean parkNext(ReferenceCountedBuffer chunk) {
        Objects2 chunks = cache;
        return chunks != null && chunk.available() > 0 && chunks.offer(chunk);
    }

    /** Gives up every stripe's chunk and the cached ones. */
    public void free() {
        for (CacheStripe stripe : stripes) {
            stripe.free();
        }
        if (cache != null) {
            cache.clear();
        }
    }
}
