package unnamed;

/**
 * Recycler of objects: get() hands out an object from the current thread's pool, or makes one with
 * create(handle); the object goes back through its handle. A capacity of 0 turns pooling off.
 */
public abstract class Pool {
    /** Owner threads are kept only for worker threads, so other threads hand items back through the shared queue. */
    public static final boolean ownerCheckEnabled = SystemProperties.getBoolean("io.netty.recycler.batchFastThreadLocalOnly", true);
    /** The shared queue is a blocking one instead of a lock-free one. */
    public static final boolean pooledEnabled = SystemProperties.getBoolean("io.netty.recycler.blocking", false);
    private static final int DEFAULT_MAX_CAPACITY = Math.max(0, SystemProperties.getInt(4096, "io.netty.recycler.maxCapacityPerThread"));
    private static final int CHUNK_SIZE = Math.max(2, SystemProperties.getInt(32, "io.netty.recycler.chunkSize"));
    private static final int RATIO = Math.max(0, SystemProperties.getInt(8, "io.netty.recycler.ratio"));

    private static final ValueObserver NOOP_HANDLE = new NoopHandle();

    public final int maxCapacity;
    private final ThreadLocal<HandlePool> local;

    public Pool() {
        this(DEFAULT_MAX_CAPACITY);
    }

    public Pool(int maxCapacity) {
        this.maxCapacity = Math.max(0, maxCapacity);
        this.local = new ThreadLocal<>();
    }

    /** Makes a new pooled object that gives itself back through the handle. */
    public Object create(ValueObserver handle) {
        return resolve(handle);
    }

    public Object resolve(ValueObserver handle) {
        throw new UnsupportedOperationException("Pool without an object factory");
    }

    public final Object get() {
        if (this.maxCapacity == 0) {
            return create(NOOP_HANDLE);
        }
        HandlePool pool = this.local.get();
        if (pool == null) {
            pool = new HandlePool(Math.min(CHUNK_SIZE, Math.max(2, this.maxCapacity)), RATIO, this.maxCapacity);
            this.local.set(pool);
        }
        LeaseToken handle = pool.acquire();
        if (handle != null) {
            return handle.target;
        }
        handle = new LeaseToken(pool);
        Object obj = create(handle);
        handle.target = obj;
        return obj;
    }
}
