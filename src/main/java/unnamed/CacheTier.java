package unnamed;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One tier of the cache store. A tier keeps its {@link CacheEntry} chunks in an intrusive
 * doubly-linked list and hands an entry on to a neighbouring tier when its size crosses one of
 * this tier's thresholds.
 */
public final class CacheTier implements Iterable {

    /**
     * One shared iterator serves every empty tier; it has no elements, so sharing it carries no
     * state between callers.
     */
    public static final Iterator EMPTY_ITERATOR = Collections.EMPTY_LIST.iterator();

    public final Arena store;
    /** Tier that takes entries whose size grew past this tier's demote threshold. */
    public CacheTier nextTier;
    /** Tier that takes entries whose size fell to this tier's evict threshold. */
    public final CacheTier prevTier;

    public final int reuseThreshold;
    public final int evictThreshold;
    public final int demoteThreshold;

    /** Head of the chain; null when the list is empty. */
    public CacheEntry head;

    public CacheTier(Arena store, CacheTier prevTier, int reuse, int evictable, int heapMax) {
        this.store = store;
        this.prevTier = prevTier;

        // The reuse percent is raised to at least 1 for this threshold only. The demote threshold
        // below uses the raw value.
        int reuseSafe = Math.max(1, reuse);
        // Example with heapMax 1000 and reuse 50: (100 - 50) * 1000 / 100 = 500. The long
        // arithmetic keeps the product from overflowing int for a large heapMax.
        this.reuseThreshold = reuseSafe == 100 ? 0 : (int) ((100L - reuseSafe) * heapMax / 100L);
        // Adding 0.99999999 makes the result round up by almost one percent before truncation.
        // Example with heapMax 1000 and evictable 25: 75.99999999 * 10 = 759.99… truncates to 759.
        this.evictThreshold = evictable == 100 ? 0 : (int) ((100.0 - evictable + 0.99999999) * heapMax / 100.0);
        // Example with heapMax 1000 and reuse 50: 50.99999999 * 10 truncates to 509. A reuse of
        // 100 gives 0, so any entry with a positive size passes it.
        this.demoteThreshold = reuse != 100 ? (int) ((100.0 - reuse + 0.99999999) * heapMax / 100.0) : 0;
    }

    /**
     * Links an entry in at the head, or hands it to {@link #prevTier} when its size is at or below
     * the evict threshold.
     */
    public final void insert(CacheEntry entry) {
        // prevTier must be non-null for any size that can reach this check. The call may pass the
        // entry on again through that tier's own threshold.
        if (entry.size <= evictThreshold) {
            prevTier.insert(entry);
            return;
        }

        entry.tier = this;
        CacheEntry head = this.head;
        if (head == null) {
            this.head = entry;
            entry.prev = null;
            entry.next = null;
            return;
        }
        entry.prev = null;
        entry.next = head;
        head.prev = entry;
        this.head = entry;
    }

    /**
     * Lets each entry in turn try to serve the request. An entry left at or below the evict
     * threshold moves on to {@link #prevTier}. Returns true once an entry served the request.
     */
    public final boolean removeMatching(PooledByteBuf req, int wanted, int elementSize, Cache all) {
        // The whole tier is skipped when the bucket for this element size exceeds the reuse
        // threshold, so no entry is tried.
        if (store.sizes.bucketSizes[elementSize] > reuseThreshold) return false;

        CacheEntry entry = head;
        while (entry != null) {
            // Entries are tried head first, which means most recently inserted first. The first
            // one that serves the request ends the walk.
            if (entry.tryAcquire(req, wanted, elementSize, all)) {
                if (entry.size <= evictThreshold) {
                    // Unlink the entry inline.
                    CacheEntry head = this.head;
                    CacheEntry next = entry.next;
                    if (entry == head) {
                        this.head = next;
                        if (next != null) next.prev = null;
                    } else {
                        CacheEntry prev = entry.prev;
                        prev.next = next;
                        if (next != null) next.prev = prev;
                    }
                    // The entry's stale prev and next links do not matter here, because insert
                    // overwrites both.
                    prevTier.insert(entry);
                }
                return true;
            }
            entry = entry.next;
        }
        return false;
    }

    /**
     * Gives a freed descriptor back to its entry: a single slot returns to its slot set, a run is
     * merged with the free runs around it and filed again. Once the entry's size passes the demote
     * threshold it moves on towards {@link #nextTier}; returns false when no tier is left for it.
     */
    public final boolean release(CacheEntry entry, long descriptor, ByteBuffer huge) {
        ArrayDeque sparePool = entry.spareBuffers;
        SlotSet[] slots = entry.slots;
        ReentrantLock lock = entry.lock;

        boolean freeRun = true;
        // Bit 32 marks a descriptor that names a single slot of a slot set.
        if ((descriptor >> 32 & 1L) == 1L) {
            // Bits 49 and up hold the slot-set index for a single slot, and the run start for a
            // run.
            int idx = (int) (descriptor >> 49);
            SlotSet slotSet = slots[idx];
            // The head slot set's lock guards the links of every slot set hanging off it.
            SlotSet headSlots = slotSet.owner.arena.slotHeads[slotSet.headIndex];
            headSlots.lock.lock();
            // The low 32 bits give the slot's position within the set. The XOR below assumes that
            // slot's bit is currently set.
            int rel = (int) descriptor;
            freeRun = false;
            try {
                int total = slotSet.total;
                // Flip the slot's bit back and offer it as the next free slot.
                slotSet.bitmap[rel >>> 6] ^= 1L << (rel & 0x3f);
                slotSet.nextFree = rel;
                int old = slotSet.used;
                // used rises on release, and 0 means the set had no free slot, so it counts free
                // slots here.
                int used = slotSet.used = old + 1;
                boolean keep = false;
                if (old == 0) {
                    // The set had no free slot and was out of the list: link it in after the head.
                    slotSet.prev = headSlots;
                    (slotSet.next = headSlots.next).prev = slotSet;
                    headSlots.next = slotSet;
                    // A set that only just re-entered the list stays in it, unless it holds a
                    // single slot and is therefore already wholly free.
                    keep = total > 1;
                }
                // A set whose slots are all free again leaves the list, unless it is the only one in it.
                if (!keep && used == total) {
                    SlotSet prev = slotSet.prev;
                    SlotSet next = slotSet.next;
                    // prev == next only when both neighbours are the head, so a lone set is kept.
                    if (prev != next) {
                        slotSet.inList = false;
                        prev.next = next;
                        slotSet.next.prev = prev;
                        slotSet.next = null;
                        slotSet.prev = null;
                        // freeRun makes the code below return the whole set's run. Bit 32 of that
                        // descriptor is cleared before filing.
                        slots[idx] = null;
                        freeRun = true;
                    }
                }
            } finally {
                headSlots.unlock();
            }
        }

        if (freeRun) {
            // The size is taken from the released descriptor before merging, so only the released
            // length is added. Example: length 3 with shift 12 adds 12288.
            int size = CacheEntry.lengthOf(descriptor) << entry.shift;
            lock.lock();
            try {
                // Merge backward with the free run that ends right before this one.
                while (true) {
                    int start = (int) (descriptor >> 49);
                    int len = CacheEntry.lengthOf(descriptor);
                    long left = entry.segmentAt(start - 1);
                    if (left == -1L) break;
                    int leftStart = (int) (left >> 49);
                    int leftLen = CacheEntry.lengthOf(left);
                    // The loop stops if the lookup finds this very run or a run that does not end
                    // exactly at start.
                    if (left == descriptor || leftStart + leftLen != start) break;
                    entry.detachSegment(left);
                    // The merged descriptor is rebuilt with flag bits 0.
                    descriptor = CacheEntry.descriptorOf(leftStart, leftLen + len, 0);
                }
                // Merge forward with the free run that starts right after this one.
                while (true) {
                    int start = (int) (descriptor >> 49);
                    int len = CacheEntry.lengthOf(descriptor);
                    int end = start + len;
                    long right = entry.segmentAt(end);
                    if (right == -1L) break;
                    int rightLen = CacheEntry.lengthOf(right);
                    if (right == descriptor || end != (int) (right >> 49)) break;
                    entry.detachSegment(right);
                    descriptor = CacheEntry.descriptorOf(start, len + rightLen, 0);
                }
                // Clear bits 32 and 33 before filing the merged run.
                long free = descriptor & ~0x300000000L;
                // The run is filed under its start and length.
                entry.addSegment((int) (free >> 49), CacheEntry.lengthOf(free), free);
                entry.size += size;
            } finally {
                lock.unlock();
            }
            // A huge buffer is kept only while the spare pool is below ByteBufCache.spareLimit;
            // beyond that it is not kept.
            if (huge != null && sparePool != null && sparePool.size() < ByteBufCache.spareLimit) {
                sparePool.offer(huge);
            }
        }

        // This runs after the entry lock is released. It also runs for a single-slot release,
        // where the size did not change.
        if (entry.size > demoteThreshold) {
            // Unlink the entry inline.
            CacheEntry head = this.head;
            CacheEntry next = entry.next;
            if (entry == head) {
                this.head = next;
                if (next != null) next.prev = null;
            } else {
                CacheEntry prev = entry.prev;
                prev.next = next;
                if (next != null) next.prev = prev;
            }
            // When demote returns false, the entry has already been unlinked here and sits in no
            // tier's list.
            return demote(entry);
        }
        return true;
    }

    /** Moves an entry to the first following tier whose demote threshold it fits; false when there is none. */
    public final boolean demote(CacheEntry entry) {
        CacheTier maybeCold = nextTier;
        if (maybeCold == null) return false;

        // Tiers are skipped one by one until one's demote threshold is at least the entry's size.
        if (entry.size > maybeCold.demoteThreshold) return maybeCold.demote(entry);

        entry.tier = maybeCold;
        CacheEntry head = maybeCold.head;
        if (head == null) {
            maybeCold.head = entry;
            entry.prev = null;
            entry.next = null;
        } else {
            entry.prev = null;
            entry.next = head;
            head.prev = entry;
            maybeCold.head = entry;
        }
        return true;
    }

    /** Iterates over a snapshot of the entries taken under the store lock. */
    @Override
    public final Iterator iterator() {
        Arena store = this.store;
        store.lock();
        try {
            if (head == null) {
                return EMPTY_ITERATOR;
            }
            // The snapshot is taken under the lock, so relinking after this call does not change
            // what the iterator yields.
            ArrayList entries = new ArrayList<>();
            CacheEntry e = head;
            do {
                entries.add(e);
                e = e.next;
            } while (e != null);
            return entries.iterator();
        } finally {
            store.unlock();
        }
    }

    @Override
    public final String toString() {
        StringBuilder str = new StringBuilder();
        Arena store = this.store;
        store.lock();
        try {
            CacheEntry entry = head;
            if (entry == null) {
                return "none";
            }
            while (true) {
                str.append(entry);
                entry = entry.next;
                if (entry == null) {
                    break;
                }
                str.append(TextUtil.SEPARATOR);
            }
        } finally {
            store.unlock();
        }
        return str.toString();
    }
}
