/*
 * Keeps SlotBuffer objects in a ring whose array length is a power of two, so slot numbers are
 * taken with & (length - 1). offer appends at tail and poll takes from head, and both update
 * count. Every threadChunkPurgePolls calls, poll first runs a cleanup. It ages fully free buffers
 * through their pending field, releases those past chunkPurgeThreshold while more than minCount
 * remain, and reorders the ring so the first notEmpty entries have free slots.
 */
package unnamed;

public final class ThreadLocalCache extends Objects2 {
    public int head;
    public int tail;
    public int count;
    /**
     * Counts entries from head that the last cleanup found with free slots; offer leaves it
     * unchanged because it appends beyond them.
     */
    public int notEmpty;
    /**
     * Length starts at 8 and only doubles, so the masks hold; with length 8 and head 6, the fourth
     * entry sits at (6 + 3) & 7 = 1.
     */
    public SlotBuffer[] entries = new SlotBuffer[8];
    /**
     * Counts down once per poll; cleanup runs when it reaches zero and then resets it.
     */
    public long nextCleanup = PooledBufferAllocator2.threadChunkPurgePolls;
    public final int maxCount;
    public final int minCount;

    public ThreadLocalCache(int size) {
        // Both counts are byte limits divided by size, with a floor of 1, and minCount never
        // exceeds maxCount; e.g. limits 1,000,000 and 300,000 with size 100,000 give 10 and 3.
        this.maxCount = Math.max(1, PooledBufferAllocator2.threadCacheMaxBytes / size);
        this.minCount = Math.min(this.maxCount, Math.max(1, PooledBufferAllocator2.threadCacheMinBytes / size));
    }

    @Override
    public final void clear() {
        // Releases each held buffer in ring order; the array keeps its length.
        int mask = this.entries.length - 1;
        for (int i = 0; i < this.count; i++) {
            int slot = (this.head + i) & mask;
            this.entries[slot].release();
            this.entries[slot] = null;
        }
        this.head = 0;
        this.tail = 0;
        this.count = 0;
        this.notEmpty = 0;
    }

    @Override
    public final boolean offer(ReferenceCountedBuffer referenceCountedBuffer) {
        SlotBuffer[] target;
        int size = this.count;
        // At maxCount the buffer is refused and stays with the caller.
        if (size >= this.maxCount) {
            return false;
        }
        SlotBuffer[] current = this.entries;
        // A full array doubles, and entries are copied in ring order so head becomes 0 and tail
        // becomes count; 8 entries starting at slot 5 land in slots 0 to 7.
        if (size == current.length) {
            target = new SlotBuffer[current.length * 2];
            int index = 0;
            while (true) {
                size = this.count;
                if (index >= size) {
                    break;
                }
                SlotBuffer[] old = this.entries;
                target[index] = old[(this.head + index) & (old.length - 1)];
                index++;
            }
            this.entries = target;
            this.head = 0;
            this.tail = size;
        } else {
            target = current;
        }
        int tailIndex = this.tail;
        target[tailIndex] = (SlotBuffer) referenceCountedBuffer;
        // Wraps around: with length 8, a tail of 7 becomes 0.
        this.tail = (target.length - 1) & (tailIndex + 1);
        this.count = size + 1;
        return true;
    }

    /*
     * Every few polls the cache is reordered: buffers with free slots move to the
     * front (fresh ones first, long-empty ones last) and buffers that stayed empty
     * too long are released while more than minCount remain.
     */
    @Override
    public final ReferenceCountedBuffer poll(int size) {
        if ((this.nextCleanup -= 1L) == 0L) {
            int mask = this.entries.length - 1;
            int remaining = this.count;
            int index = 0;
            int kept = 0;
            int start;
            while (true) {
                int total = this.count;
                start = this.head;
                if (index >= total) {
                    break;
                }
                int slot = (start + index) & mask;
                SlotBuffer buffer = this.entries[slot];
                int epochs = buffer.pending;
                check: {
                    if (epochs > 0) {
                        epochs++;
                        buffer.pending = epochs;
                        // A buffer already marked idle ages by one and is released once past
                        // chunkPurgeThreshold, but only while more than minCount remain. With a
                        // threshold of 3, it goes from 1 to 2, 3 and 4 and is released at 4.
                        if (epochs > PooledBufferAllocator2.chunkPurgeThreshold && remaining > this.minCount) {
                            buffer.release();
                            this.entries[slot] = null;
                            remaining--;
                            break check;
                        }
                    } else {
                        // Free slots are those in the shared queue plus those on the owner stack.
                        // Equal to slotCount means nothing is handed out.
                        int free = buffer.pool.size();
                        if (buffer.stack != null) {
                            free += buffer.stack.size + 1;
                        }
                        // A buffer with nothing handed out starts aging at 1; a buffer still in
                        // use is kept without a mark.
                        if (free == buffer.capacity2) {
                            buffer.pending = 1;
                        }
                    }
                    // Kept buffers slide toward head to fill the gaps left by released ones, so
                    // the ring stays contiguous.
                    int target = (this.head + kept) & mask;
                    if (target != slot) {
                        SlotBuffer[] current = this.entries;
                        current[target] = buffer;
                        current[slot] = null;
                    }
                    kept++;
                }
                index++;
            }
            this.tail = mask & (start + kept);
            this.count = kept;
            int newMask = this.entries.length - 1;
            int last = kept - 1;
            int split = 0;
            // Buffers with free slots stay at the front and the rest are swapped to the back;
            // split does not advance after a swap, so the swapped-in entry is checked next.
            while (split <= last) {
                int slot = (this.head + split) & newMask;
                if (this.entries[slot].hasFreeSlots()) {
                    split++;
                    continue;
                }
                int other = (this.head + last) & newMask;
                SlotBuffer[] current = this.entries;
                SlotBuffer swap = current[slot];
                current[slot] = current[other];
                current[other] = swap;
                last--;
            }
            this.notEmpty = split;
            int end = split - 1;
            int position = 0;
            int fresh = 0;
            // Within the front part, buffers never marked idle move to the very front and those
            // aged to the threshold move to its end.
            while (position <= end) {
                int headIndex = this.head;
                int slot = (headIndex + position) & newMask;
                SlotBuffer[] current = this.entries;
                SlotBuffer buffer = current[slot];
                int epochs = buffer.pending;
                if (epochs == 0) {
                    if (fresh != position) {
                        int other = (headIndex + fresh) & newMask;
                        current[slot] = current[other];
                        current[other] = buffer;
                    }
                    fresh++;
                } else if (epochs >= PooledBufferAllocator2.chunkPurgeThreshold) {
                    int other = (headIndex + end) & newMask;
                    current[slot] = current[other];
                    current[other] = buffer;
                    end--;
                    // Skips position++ so that the entry swapped in from end is examined too.
                    continue;
                }
                position++;
            }
            this.nextCleanup = PooledBufferAllocator2.threadChunkPurgePolls;
        }
        int available = this.notEmpty;
        SlotBuffer[] current = this.entries;
        if (available > 0) {
            int headIndex = this.head;
            SlotBuffer buffer = current[headIndex];
            // Resetting pending means a buffer offered back later starts unaged.
            buffer.pending = 0;
            current[headIndex] = null;
            this.head = (current.length - 1) & (headIndex + 1);
            this.count--;
            this.notEmpty = available - 1;
            return buffer;
        }
        // Reached only when notEmpty is 0, so the scan covers every entry from head.
        int mask = current.length - 1;
        int others = this.count - available;
        int slot = (this.head + available) & mask;
        for (int n = 0; n < others; n++) {
            SlotBuffer buffer = this.entries[slot];
            if (buffer.hasFreeSlots()) {
                buffer.pending = 0;
                int lastSlot = (this.tail - 1) & mask;
                SlotBuffer[] slots = this.entries;
                // The last entry fills the taken slot, which keeps the ring contiguous but changes
                // the order.
                slots[slot] = slots[lastSlot];
                slots[lastSlot] = null;
                this.tail = lastSlot;
                this.count--;
                return buffer;
            }
            slot++;
            slot &= mask;
        }
        // null when no cached buffer has free slots.
        return null;
    }

    @Override
    public final String toString() {
        int mask = this.entries.length - 1;
        StringBuilder sb = new StringBuilder("ThreadLocalCache[head=");
        sb.append(this.head);
        sb.append(", tail=");
        sb.append(this.tail);
        sb.append(", count=");
        sb.append(this.count);
        sb.append(", notEmpty=");
        sb.append(this.notEmpty);
        sb.append(", length=");
        sb.append(this.entries.length);
        sb.append("]\n  ");
        for (int i = 0; i < this.count; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            // The "| " marks where the notEmpty entries end; ep shows pending, or -1 for an empty
            // slot.
            if (i == this.notEmpty) {
                sb.append("| ");
            }
            SlotBuffer slotBuffer = this.entries[(this.head + i) & mask];
            String state = i < this.notEmpty ? "notEmpty" : "empty";
            String capacity = slotBuffer == null ? "null" : slotBuffer.hasFreeSlots() ? "hasCap" : "noCap";
            sb.append('[');
            sb.append(state);
            sb.append(':');
            sb.append(capacity);
            sb.append(",ep=");
            sb.append(slotBuffer == null ? -1 : slotBuffer.pending);
            sb.append(']');
        }
        return sb.toString();
    }
}
