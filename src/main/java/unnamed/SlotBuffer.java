/*
 * Splits one fixed chunk into equal slots handed out by offset, and frees the chunk once every
 * slot is back. Without an owner thread, all slots sit in a shared queue. With one, they start on
 * a local stack that only the owner thread pushes to, while other threads return slots to the
 * queue. The state field is -1 while live; deallocate stores the stack's slot count there.
 * releaseSlots then swaps it to Integer.MIN_VALUE only when queue plus stack hold every slot, so
 * the chunk is released once.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class SlotBuffer extends ReferenceCountedBuffer {
    /**
     * The updater and STATE_OFFSET both address the volatile state field.
     */
    public static final AtomicIntegerFieldUpdater STATE_UPDATER = AtomicIntegerFieldUpdater.newUpdater(SlotBuffer.class, "state");
    public static final long STATE_OFFSET;
    private volatile int state;
    public final int slotSize;
    public final int capacity2;
    public final IntQueue pool;
    public final IntMinHeap stack;
    public long lastAcquireNanos;
    public long lastReleaseNanos;
    public int pending;
    public Thread ownerThread;

    static {
        try {
            STATE_OFFSET = UnsafeAccess2.unsafe.objectFieldOffset(SlotBuffer.class.getDeclaredField("state"));
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public SlotBuffer(AbstractByteBuf allocator, CacheStripe cache, SlotChunkFactory pool) {
        super(allocator, cache);
        this.slotSize = pool.slotSize;
        int i = pool.totalSize;
        this.capacity2 = i / this.slotSize;
        STATE_UPDATER.lazySet(this, -1);
        this.ownerThread = cache.owner.thread;
        if (this.ownerThread == null) {
            int i2 = i / this.slotSize;
            IntQueue queue = new IntQueue(i2);
            int i3 = 0;
            for (int i4 = 0; i4 < i2; i4++) {
                queue.add(i3);
                i3 += this.slotSize;
            }
            this.pool = queue;
            this.stack = null;
            return;
        }
        // Owner-thread slots are kept on a local stack; the shared queue starts empty.
        int i5 = i / this.slotSize;
        this.pool = new IntQueue(i5);
        // The stack array is filled from the top offset down, and size is the index of its top
        // entry, -1 when empty. Example: totalSize 4096 and slotSize 1024 give [3072, 2048, 1024,
        // 0] with size 3, so offset 0 is taken first.
        int[] iArr = new int[i5];
        for (int i6 = 0; i6 < i5; i6++) {
            i -= this.slotSize;
            iArr[i6] = i;
        }
        IntMinHeap intMinHeap = new IntMinHeap();
        intMinHeap.items = iArr;
        intMinHeap.size = intMinHeap.items.length - 1;
        this.stack = intMinHeap;
    }

    @Override
    public final void deallocate() {
        int i;
        IntMinHeap stack = this.stack;
        if (stack != null) {
            i = stack.size + 1;
        } else {
            i = 0;
        }
        UnsafeAccess2.unsafe.putIntVolatile(this, STATE_OFFSET, i);
        releaseSlots(i);
    }

    /**
     * Takes a slot from the stack top, else from the queue; a poll result of -1 means no slot is
     * free and returns false. If init throws, the reservation is undone and the slot goes back to
     * the stack on the owner thread, or to the queue otherwise, before the error is propagated.
     */
    @Override
    public final boolean transfer(SlicedNioBuffer output, int allocatedCapacity, int masked, int index) {
        int index2;
        IntQueue pool = this.pool;
        IntMinHeap stack = this.stack;
        if (stack != null) {
            int i = stack.size;
            if (i != -1) {
                int[] iArr = stack.items;
                index2 = iArr[i];
                stack.size = i - 1;
            } else {
                index2 = pool.poll();
            }
        } else {
            index2 = pool.poll();
        }
        if (index2 == -1) {
            return false;
        }
        this.reserved += this.slotSize;
        try {
            output.init(this.allocator, this, index2, allocatedCapacity, masked, index);
            return true;
        } catch (Throwable th) {
            this.reserved -= this.slotSize;
            if (stack != null && Thread.currentThread() == this.ownerThread) {
                int[] iArr2 = stack.items;
                int i2 = stack.size + 1;
                iArr2[i2] = index2;
                stack.size = i2;
            } else {
                pool.add(index2);
            }
            Throwables.propagate(th);
            return true;
        }
    }

    /**
     * Returned slots go on the local stack only from the owner thread. After deallocate has stored
     * a count, each return retries the release check; the owner path first moves state to the new
     * stack count with a compare-and-swap.
     */
    @Override
    public final void releaseRange(int masked, int statusCode) {
        IntMinHeap stack = this.stack;
        if (stack == null || Thread.currentThread() != this.ownerThread) {
            this.pool.add(masked);
            int i = this.state;
            if (i != -1) {
                releaseSlots(i);
                return;
            }
            return;
        }
        int[] iArr = stack.items;
        int i2 = stack.size + 1;
        iArr[i2] = masked;
        stack.size = i2;
        int i3 = this.state;
        if (i3 != -1) {
            int i4 = stack.size + 1;
            UnsafeAccess2.unsafe.compareAndSwapInt(this, STATE_OFFSET, i3, i4);
            releaseSlots(i4);
        }
    }

    /**
     * When the base count exceeds one slot it is used as is; otherwise free slots are recounted
     * and reserved is corrected to match. Example: capacity 4096 with three free slots of 1024
     * gives 3072 and reserved 1024.
     */
    @Override
    public final int available() {
        int available = super.available();
        int i = this.slotSize;
        if (available > i) {
            return available;
        }
        int e = this.pool.size();
        IntMinHeap intMinHeap = this.stack;
        if (intMinHeap != null) {
            e += intMinHeap.size + 1;
        }
        int i2 = e * i;
        if (i2 != available) {
            this.reserved = this.capacity - i2;
        }
        return i2;
    }

    public final void releaseSlots(int v4) {
        if (this.pool.size() + v4 == this.capacity2 &&
                UnsafeAccess2.unsafe.compareAndSwapInt(this, STATE_OFFSET, v4, Integer.MIN_VALUE)) {
            ((LongCounter2) this.tracker.queue.value).add(-this.capacity);
            this.allocator.release();
        }
    }

    public final boolean hasFreeSlots() {
        if (super.available() > 0) {
            return true;
        }
        IntMinHeap stack = this.stack;
        if (stack != null) {
            if (stack.size == -1) {
                return !this.pool.isEmpty();
            }
            return true;
        }
        if (!this.pool.isEmpty()) {
            return true;
        }
        return false;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
