/*
 * Hands out byte buffers, serving small requests from per-size-class arenas and falling back to a
 * fresh buffer from the memory provider when no arena can serve the request. allocate maps the
 * capacity through a lookup table to a size class. It then picks the thread-local arena set for
 * worker threads when one exists, or else the shared per-class set. The fallback path adds the new
 * buffer's capacity to a shared usage counter and transfers the buffer into the caller's buffer.
 * Static tuning values come from system properties, and low-memory mode is the default on heaps of
 * 512 MiB or less.
 */
package unnamed;

import java.util.Arrays;

public final class PooledBufferAllocator2 {
    public static final boolean lowMemory;
    public static final boolean disableThreadLocalMagazines;
    public static final int magazineCount;
    public static final int defaultChunkSize;
    public static final int maxCachedSize;
    public static final int chunkReuseCapacity;
    public static final long threadChunkPurgePolls;
    public static final long sharedChunkPurgePolls;
    public static final int chunkPurgeThreshold;
    public static final int threadCacheMaxBytes;
    public static final int threadCacheMinBytes;
    public static final int magazineQueueCapacity;
    public static final int[] sizeClasses;
    public static final int defaultSizeClassIndex;
    public static final byte[] sizeIndexTable;
    public final SessionFactory2 memoryProvider;
    public final MemoryUsage queue;
    /**
     * One arena per size class, index-aligned with sizeClasses and built with thread caches
     * enabled.
     */
    public final PoolArena[] threadCaches;
    public final PoolArena sharedArena;
    public final DeferredFactory threadLocalCache;

    public PooledBufferAllocator2(SessionFactory2 memoryProvider, boolean disableThreadCaches) {
        this.memoryProvider = memoryProvider;

        this.queue = new MemoryUsage();
        this.threadCaches = createArenas(this, false);
        // The shared arena takes its chunks straight from the memory provider.
        this.sharedArena = new PoolArena(this, memoryProvider, null, false);
        
        // Low-memory mode with thread-local magazines disabled leaves this null; allocate reads it
        // only when not in low-memory mode, where it is always set.
        this.threadLocalCache = (lowMemory && disableThreadLocalMagazines) ? null : new DeferredFactory(this, disableThreadCaches);
    }
    public static PoolArena[] createArenas(PooledBufferAllocator2 allocator, boolean disableThreadCaches) {
        PoolArena[] arenas = new PoolArena[sizeClasses.length];
        
        for (int i = 0; i < sizeClasses.length; i++) {
            int size = sizeClasses[i];
            SessionFactory2 provider = allocator.memoryProvider;
            
            CodecFactory factory = new CodecFactory(0);
            Utils.requirePositiveInt(size, "segmentSize");
            factory.windowSize = size;
            // The factory's mode is set to 32 segments' worth but at least 131072; for example,
            // the 512-byte class gets 16384, raised to 131072, while 16896 gets 540672.
            factory.mode = Math.max(131072, size * 32);
            
            arenas[i] = new PoolArena(allocator, provider, factory, disableThreadCaches);
        }
        return arenas;
    }

      
    public final SlicedNioBuffer allocate(int requestedCapacity, int maxCapacity, Thread currentThread, SlicedNioBuffer buf) {
        SlicedNioBuffer result = null;
        
        if (requestedCapacity <= maxCachedSize) {
            int sizeClassIndex;
            // Rounds up to 32-byte units: a 100-byte request gives 131 >> 5 = 4, and table[4] is
            // 2, the 128-byte class. A zero-byte request reads table[0], which is 0.
            int index = requestedCapacity + 31 >> 5;
            byte[] table = sizeIndexTable;
            if (index < table.length) {
               sizeClassIndex = table[index];
            } else {
               // Requests above the largest class, 16896 bytes, get index 16, one past the last
               // arena, which sends them to the shared arena below.
               sizeClassIndex = defaultSizeClassIndex;
            }
            
            PoolArena[] arenas;
            // The check looks at the running thread, not the currentThread argument, which is used
            // only for the arena calls and the stripe choice.
            if (Thread.currentThread() instanceof WorkerThread) {                
                if (!lowMemory) {
                    DeferredFactory localCache = threadLocalCache;
                    PoolArena[] retrieved = (PoolArena[]) localCache.get();
                    // If the thread-local cache holds no arenas for this thread, the shared
                    // per-class set is used.
                    arenas = retrieved != null ? retrieved : threadCaches;
                    
                } else {
                    arenas = threadCaches; 
                }
            } else {
                Logger2 logger = WorkerThread.LOG;
                
                arenas = this.threadCaches;
            }
            
            
            if (sizeClassIndex < arenas.length) {                
                result = arenas[sizeClassIndex].tryAllocate(requestedCapacity, maxCapacity, currentThread, buf);
                
            } else if (!lowMemory) {               
                result = sharedArena.tryAllocate(requestedCapacity, maxCapacity, currentThread, buf);
                
            }
        }
        
        // Reached when the request exceeds maxCachedSize or the chosen arena returned null.
        if (result == null) {
            CacheStripe strip = null;
            
            if (buf != null) {
                ReferenceCountedBuffer refCountBuf = buf.pool;
                
                // A buffer with a real pool reuses that pool's stripe when it has one; otherwise
                // the stripe is chosen by thread id.
                if (refCountBuf != null && refCountBuf != CacheStripe.sentinel) {
                    strip = refCountBuf.holder;
                
                    if (strip == null) {
                        PoolArena arena = sharedArena;                            
                        CacheStripe[] stripes = PoolArena.stripes(arena);
                        long threadId = currentThread.getId();
                        
                        // The mask turns the thread id into a stripe index; with 8 stripes, thread
                        // id 13 & 7 picks stripe 5.
                        strip = stripes[(int)threadId & stripes.length - 1];
                    }
                } else {
                    PoolArena arena = sharedArena;                            
                    CacheStripe[] stripes = PoolArena.stripes(arena);
                    long threadId = currentThread.getId();
                    
                    strip = stripes[(int)threadId & stripes.length - 1];
                }
            } else {
                CacheStripe[] stripes = PoolArena.stripes(sharedArena);
                long threadId = currentThread.getId();
                strip = stripes[(int)threadId & stripes.length - 1];
                // With no caller buffer, one is taken from the stripe to receive the new memory.
                buf = strip.acquire();
            }
            
            SessionFactory2 allocator = this.memoryProvider;
            AbstractByteBuf directBuffer = allocator.createSession(requestedCapacity, maxCapacity);
            ReferenceCountedBuffer wrappedBuf = new ReferenceCountedBuffer(directBuffer, strip);
            ((LongCounter2)this.queue.value).add(wrappedBuf.capacity);
            
            try {
                // The caller gets buf back, not the wrapper, and the wrapper's own reference is
                // released in finally even if the transfer throws.
                wrappedBuf.transfer(buf, requestedCapacity, requestedCapacity, maxCapacity);
            } finally {
                wrappedBuf.release();
            }
            
            result = buf;
        }
        return result;
    }
    
    static {
        long maxMemory = Runtime.getRuntime().maxMemory();    
        // 536870912 bytes is 512 MiB, the heap size at or below which low-memory mode is the
        // default.
        boolean isSmallHeap = maxMemory <= 536870912L;
        
        lowMemory = SystemProperties.getBoolean("io.netty.allocator.lowMemory", isSmallHeap);
        disableThreadLocalMagazines = SystemProperties.getBoolean("io.netty.allocator.disableThreadLocalMagazinesOnLowMemory", true);
        
        magazineCount = lowMemory ? 1 : BinaryReader.processorCount() * 2;
        defaultChunkSize = lowMemory ? 2097152 : 8388608;
        // maxCachedSize comes to 262144 in low-memory mode and 1048576 otherwise.
        maxCachedSize = defaultChunkSize / 8;
        
        chunkReuseCapacity = Math.max(2, SystemProperties.getInt(BinaryReader.processorCount() * 2, "io.netty.allocator.chunkReuseQueueCapacity"));
        
        threadChunkPurgePolls = Math.max(1, SystemProperties.getLong(16L, "io.netty.allocator.chunkPurgePollsThreadLocal"));
        sharedChunkPurgePolls = Math.max(1, SystemProperties.getLong(128L, "io.netty.allocator.chunkPurgePollsShared"));
        chunkPurgeThreshold = Math.max(1, SystemProperties.getInt(3, "io.netty.allocator.chunkPurgeThreshold"));
        
        threadCacheMaxBytes = Math.max(1, SystemProperties.getInt(8 * 1024 * 1024, "io.netty.allocator.threadLocalChunkCacheMaxBytes"));        
        // The minimum is clamped to the maximum; by default it is half, so 4 MiB against the
        // default 8 MiB.
        threadCacheMinBytes = Math.min(threadCacheMaxBytes, Math.max(1, SystemProperties.getInt(threadCacheMaxBytes / 2, "io.netty.allocator.threadLocalChunkCacheMinBytes")));
        magazineQueueCapacity = SystemProperties.getInt(1024, "io.netty.allocator.magazineBufferQueueCapacity");
        
        sizeClasses = new int[]{32, 64, 128, 256, 512, 640, 1024, 1152, 2048, 2304, 4096, 4352, 8192, 8704, 16384, 16896};
        defaultSizeClassIndex = 16;
        
        // maps (size + 31) / 32 to the index of the smallest size class that fits
        sizeIndexTable = new byte[(sizeClasses[15] / 32) + 1];
        
        // The size table is filled only when the magazine queue capacity is at least 2.
        if (magazineQueueCapacity < 2) {
            ErrorReporter.reportIllegalArgument(HashUtil.concatIntMiddle(magazineQueueCapacity, "MAGAZINE_BUFFER_QUEUE_CAPACITY: ", " (expected: >= 2)"));
        } else {
	        int prevIndex = 0;
		    for (int i = 0; i < defaultSizeClassIndex; i++) {
		    	int endIndex = sizeClasses[i] + 31 >> 5;
		        // Each class claims the units after the previous class's end, up to its own end;
		        // 640 ends at unit 20 and 1024 at unit 32, so units 21 to 32 map to class 6.
		        Arrays.fill(sizeIndexTable, prevIndex + 1, endIndex + 1, (byte) i);
		        prevIndex = endIndex;
		    }
        }
    }

    @Override
    public final void finalize() throws Throwable {
        try {
            // On finalization the shared arena is freed, and super.finalize runs even if that
            // throws.
            sharedArena.free();
        } finally {
            super.finalize();
        }
    }
}
