/*
 * Keeps a bounded queue of SlotBuffer chunks for reuse and hands them out through acquire. Each
 * acquire call counts pendingCount down. When it reaches zero, a purge pass walks the queue once,
 * re-queues or deallocates chunks, and resets the counter. enqueue deallocates any chunk the full
 * queue refuses. takeMatching stamps lastAcquireNanos from sequenceCounter so its scan stops after
 * one lap.
 */
package unnamed;

import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class BufferPool extends Objects2 {
    public final AtomicLong pendingCount;
    /**
     * At least 16, otherwise twice chunkReuseCapacity: a reuse capacity of 5 gives 16, one of 20
     * gives 40.
     */
    public static final int DEFAULT_CAPACITY = Math.max(16, PooledBufferAllocator2.chunkReuseCapacity * 2);
    /**
     * Incremented once per purge pass and written to lastReleaseNanos of each chunk put back, so
     * meeting that stamp again ends the lap.
     */
    public long generation;
    public final ArrayList evictionList = new ArrayList();
    public final AtomicLong sequenceCounter = new AtomicLong();
    public final AbstractQueue queue;

    /**
     * A chunk the queue refuses is deallocated and false returned, so no caller keeps holding a
     * rejected chunk.
     */
    public final boolean enqueue(SlotBuffer byteBuf) {
        if (this.queue.offer(byteBuf)) {
            return true;
        }
        byteBuf.deallocate();
        return false;
    }

    /**
     * Cycles the queue, stamping passed-over chunks with j, and stops at the first chunk stamped j
     * or later. It returns a chunk with free slots and pending zero at once. Otherwise it falls
     * back to the first free chunk with pending set, held out of the queue and seeded by byteBuf,
     * and clears its pending.
     */
    public final SlotBuffer takeMatching(long j, SlotBuffer byteBuf) {
        SlotBuffer slotBuffer;
        while (true) {
            slotBuffer = (SlotBuffer) this.queue.poll();
            if (slotBuffer == null) {
                break;
            }
            if (slotBuffer.lastAcquireNanos >= j) {
                enqueue(slotBuffer);
                break;
            }
            if (slotBuffer.hasFreeSlots()) {
                if (slotBuffer.pending == 0) {
                    if (byteBuf != null) {
                        enqueue(byteBuf);
                    }
                    return slotBuffer;
                }
                if (byteBuf == null) {
                    byteBuf = slotBuffer;
                    continue;
                }
            }
            slotBuffer.lastAcquireNanos = j;
            enqueue(slotBuffer);
        }
        if (byteBuf != null) {
            byteBuf.pending = 0;
            return byteBuf;
        }
        return null;
    }

    @Override // unnamed.Objects2
    public final void clear() {
        while (true) {
            SlotBuffer slotBuffer = (SlotBuffer) this.queue.poll();
            if (slotBuffer == null) {
                return;
            } else {
                slotBuffer.deallocate();
            }
        }
    }

    @Override // unnamed.Objects2
    public final boolean offer(ReferenceCountedBuffer byteBuf) {
        return this.queue.offer((SlotBuffer) byteBuf);
    }

    @Override // unnamed.Objects2
    public final ReferenceCountedBuffer acquire(int i) {
        AtomicLong atomicLong = this.pendingCount;
        // pendingCount starts at sharedChunkPurgePolls, so with a value of 4 the fourth call runs
        // the purge pass.
        if (atomicLong.decrementAndGet() == 0) {
            this.generation++;
            int i2 = 0;
            while (true) {
                SlotBuffer slot = (SlotBuffer) this.queue.poll();
                if (slot == null) {
                    break;
                }
                if (slot.lastReleaseNanos == this.generation) {
                    slot.lastReleaseNanos = this.generation;
                    enqueue(slot);
                    break;
                }
                int counted = i2 + 1;
                int used = slot.pool.count();
                IntMinHeap stack = slot.stack;
                if (stack != null) {
                    used += stack.size + 1;
                }
                // A chunk found fully used on successive passes accumulates pending, and once
                // above chunkPurgeThreshold it becomes an eviction candidate.
                if (used == slot.capacity2) {
                    slot.pending++;
                    if (slot.pending > PooledBufferAllocator2.chunkPurgeThreshold) {
                        this.evictionList.add(slot);
                        i2 = counted;
                        continue;
                    }
                } else {
                    slot.pending = 0;
                }
                if (slot.available() > 0) {
                    slot.lastReleaseNanos = this.generation;
                    // a slot dropped because the queue is full is not counted
                    if (!enqueue(slot)) {
                        continue;
                    }
                } else {
                    this.evictionList.add(slot);
                }
                i2 = counted;
            }
            int size = this.evictionList.size();
            // i2 counts chunks kept. Candidates over the threshold are freed only while i2 exceeds
            // chunkReuseCapacity: with a capacity of 8 and i2 at 10, two are freed and the rest
            // re-queued.
            for (int i3 = 0; i3 < size; i3++) {
                SlotBuffer byteBuf = (SlotBuffer) this.evictionList.get(i3);
                if (byteBuf.pending <= PooledBufferAllocator2.chunkPurgeThreshold || i2 <= PooledBufferAllocator2.chunkReuseCapacity) {
                    byteBuf.lastReleaseNanos = this.generation;
                    if (!enqueue(byteBuf)) {
                        i2--;
                    }
                } else {
                    byteBuf.deallocate();
                    i2--;
                }
            }
            this.evictionList.clear();
            atomicLong.lazySet(PooledBufferAllocator2.sharedChunkPurgePolls);
        }
        SlotBuffer chunk = (SlotBuffer) this.queue.poll();
        if (chunk == null) {
            return null;
        }
        // Fast path that returns this chunk without scanning.
        if (chunk.pending == 0 && chunk.hasFreeSlots()) {
            return chunk;
        }
        long jIncrementAndGet = this.sequenceCounter.incrementAndGet();
        chunk.lastAcquireNanos = jIncrementAndGet;
        if (chunk.hasFreeSlots()) {
            return takeMatching(jIncrementAndGet, chunk);
        }
        enqueue(chunk);
        return takeMatching(jIncrementAndGet, null);
    }

    public BufferPool() {
        boolean allMapped = ByteArrayConstants.hasUnsafe();
        int i = DEFAULT_CAPACITY;
        this.queue = allMapped ? new PollableQueue(i) : new FallbackQueue(i);
        this.pendingCount = new AtomicLong(PooledBufferAllocator2.sharedChunkPurgePolls);
    }
}
