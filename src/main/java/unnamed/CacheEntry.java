package unnamed;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * An entry of a cache. In the preview cache it holds the two decoded previews of one described
 * object, thumb and detail; release wipes both. In an allocator arena it is a chunk of memory.
 */
public class CacheEntry {
    public final ObjectDescription desc;
    public PreviewLevel thumb;
    public PreviewLevel detail;

    // As a chunk of an allocator arena: the arena, the memory as allocated (what is freed) and its
    // aligned start, its size, and the bytes its buffers hold. An unpooled chunk serves one buffer.
    public final Arena arena;
    public final Object memory;
    public final Object aligned;
    public final boolean unpooled;
    public final int pageSize;
    public final int pageShifts;
    public final int chunkSize;
    public final int maxPageIndex;
    public final LongCounter2 pinnedBytes;
    // Free bytes, and the place of the chunk in its arena's usage lists.
    public int size;
    public CacheTier tier;
    public CacheEntry prev;
    public CacheEntry next;
    // Run bookkeeping of a pooled chunk: its free runs by first and last page, the slot runs by
    // page, spare direct buffers for reuse, and the lock over the free runs. shift is pageShifts.
    public final int shift;
    public final SlotSet[] slots;
    public final ArrayDeque<ByteBuffer> spareBuffers;
    public final ReentrantLock lock = new ReentrantLock();
    private final HashMap<Integer, Long> freeRuns;

    public CacheEntry(ObjectDescription desc) {
        this.desc = desc;
        this.arena = null;
        this.memory = null;
        this.aligned = null;
        this.unpooled = false;
        this.pageSize = 0;
        this.pageShifts = 0;
        this.chunkSize = 0;
        this.maxPageIndex = 0;
        this.pinnedBytes = null;
        this.shift = 0;
        this.slots = null;
        this.spareBuffers = null;
        this.freeRuns = null;
    }

    /** A chunk of chunkSize bytes that an arena hands out in pages. */
    public CacheEntry(Arena arena, Object memory, Object aligned, int pageSize, int pageShifts, int chunkSize, int maxPageIndex) {
        this.desc = null;
        this.arena = arena;
        this.memory = memory;
        this.aligned = aligned;
        this.unpooled = false;
        this.pageSize = pageSize;
        this.pageShifts = pageShifts;
        this.chunkSize = chunkSize;
        this.maxPageIndex = maxPageIndex;
        this.pinnedBytes = ByteArrayConstants.newCounter();
        this.size = chunkSize;
        this.shift = pageShifts;
        int pages = chunkSize >> pageShifts;
        this.slots = new SlotSet[pages];
        this.spareBuffers = new ArrayDeque<>(8);
        this.freeRuns = new HashMap<>();
        // The whole chunk starts as one free run.
        addSegment(0, pages, descriptorOf(0, pages, 0));
    }

    /** A chunk of size bytes for one buffer. */
    public CacheEntry(Arena arena, Object memory, Object aligned, int size) {
        this.desc = null;
        this.arena = arena;
        this.memory = memory;
        this.aligned = aligned;
        this.unpooled = true;
        this.pageSize = 0;
        this.pageShifts = 0;
        this.chunkSize = size;
        this.maxPageIndex = 0;
        this.pinnedBytes = ByteArrayConstants.newCounter();
        this.shift = 0;
        this.slots = null;
        this.spareBuffers = null;
        this.freeRuns = null;
    }

    /** The number of pages of a run handle (bits 34 to 48). */
    public static int lengthOf(long handle) {
        return (int) (handle >> 34 & 0x7FFF);
    }

    /** A run handle: first page from bit 49, page count from bit 34, flags (used, slot) in bits 33 and 32. */
    public static long descriptorOf(int start, int pages, int flags) {
        return (long) start << 49 | (long) pages << 34 | (long) flags << 32;
    }

    /** The free run that starts or ends at page, or -1. */
    public long segmentAt(int page) {
        Long run = freeRuns.get(page);
        return run == null ? -1L : run;
    }

    /** Takes a free run out of the bookkeeping, as when it is merged or handed out. */
    public void detachSegment(long handle) {
        int start = (int) (handle >> 49);
        int pages = lengthOf(handle);
        freeRuns.remove(start);
        if (pages > 1) {
            freeRuns.remove(start + pages - 1);
        }
    }

    /** Files a free run of pages pages from page start under its first and last page. */
    public void addSegment(int start, int pages, long handle) {
        freeRuns.put(start, handle);
        if (pages > 1) {
            freeRuns.put(start + pages - 1, handle);
        }
    }

    /**
     * Gives buf a run of this pooled chunk big enough for size class sizeIdx: the smallest free
     * run that fits, split when it is bigger. False when no free run fits.
     */
    public boolean tryAcquire(PooledByteBuf buf, int reqCapacity, int sizeIdx, Cache cache) {
        int normCapacity = arena.sizes.bucketSizes[sizeIdx];
        int pages = Math.max(1, (normCapacity + pageSize - 1) >> pageShifts);
        long handle = -1L;
        lock.lock();
        try {
            for (Long run : freeRuns.values()) {
                int len = lengthOf(run);
                if (len >= pages && (handle == -1L || len < lengthOf(handle))) {
                    handle = run;
                }
            }
            if (handle == -1L) {
                return false;
            }
            detachSegment(handle);
            int start = (int) (handle >> 49);
            int len = lengthOf(handle);
            if (len > pages) {
                addSegment(start + pages, len - pages, descriptorOf(start + pages, len - pages, 0));
            }
            // Bit 33 marks the run as in use.
            handle = descriptorOf(start, pages, 2);
            size -= pages << pageShifts;
        } finally {
            lock.unlock();
        }
        ByteBuffer nioBuffer = spareBuffers.pollLast();
        writeBuffer(buf, nioBuffer, handle, reqCapacity, cache);
        return true;
    }

    /** Hands buf the run that handle names: its first page gives the offset, its length the room. */
    public void writeBuffer(PooledByteBuf buf, ByteBuffer nioBuffer, long handle, int reqCapacity, Cache cache) {
        int offset = (int) (handle >> 49) << pageShifts;
        int maxLength = lengthOf(handle) << pageShifts;
        buf.init(this, nioBuffer, handle, offset, reqCapacity, maxLength, cache);
    }

    /** A preview entry whose previews were both released holds nothing any more. */
    public boolean isExpired() {
        return this.thumb == null && this.detail == null;
    }

    /** Wipes the cached previews and forgets them. */
    public void release() {
        PreviewLevel t = this.thumb;
        PreviewLevel d = this.detail;
        this.thumb = null;
        this.detail = null;
        if (t != null) {
            t.wipe();
        }
        if (d != null && d != t) {
            d.wipe();
        }
    }
}
