package unnamed;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A run of a chunk (owner) cut into slots of one small size, or the head of an arena's list of
 * such runs for one size class (headIndex). bitmap marks the slots in use, nextFree is a slot
 * known to be free, used counts the free slots; prev and next link the runs with free slots
 * after their head, whose lock guards the list.
 */
public final class SlotSet {
    public final CacheEntry owner;
    public final int headIndex;
    public final ReentrantLock lock;
    public final int total;
    public final int elementSize;
    public final int runOffset;
    public final long[] bitmap;
    public int nextFree;
    public int used;
    public boolean inList;
    public SlotSet prev;
    public SlotSet next;

    /** The head of the list for size class headIndex. */
    public SlotSet(int headIndex) {
        this.owner = null;
        this.headIndex = headIndex;
        this.lock = new ReentrantLock();
        this.total = -1;
        this.elementSize = -1;
        this.runOffset = -1;
        this.bitmap = null;
        this.prev = this;
        this.next = this;
    }

    /** A run of runSize bytes at page runOffset of owner, cut into slots of elementSize bytes and linked after head. */
    public SlotSet(SlotSet head, CacheEntry owner, int runOffset, int runSize, int elementSize) {
        this.owner = owner;
        this.headIndex = head.headIndex;
        this.lock = null;
        this.runOffset = runOffset;
        this.elementSize = elementSize;
        this.total = runSize / elementSize;
        this.bitmap = new long[(total + 63) >>> 6];
        this.used = total;
        this.inList = true;
        this.prev = head;
        this.next = head.next;
        head.next.prev = this;
        head.next = this;
    }

    public void unlock() {
        lock.unlock();
    }
}
