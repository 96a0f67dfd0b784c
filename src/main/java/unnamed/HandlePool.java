/*
 * Keeps recycled LeaseToken items for reuse, split between a deque used by the owner thread and a
 * shared TaskQueue that other threads offer into. acquire pops from the local deque; when the
 * deque is empty, it first asks the shared queue to drain into this pool, limited to maxCapacity.
 * recycle puts an item back locally when called on the owner thread with room left, and otherwise
 * offers it to the shared queue. Once the owner thread is seen dead, the shared queue is dropped
 * and acquire returns null.
 */
package unnamed;

import java.util.ArrayDeque;

public final class HandlePool {
    public final int initialSize;
    public final int maxCapacity;
    public final ArrayDeque localItems;
    private volatile Thread owner;
    private volatile TaskQueue pooledHandles;
    public int remaining;

    public HandlePool(int i, int i2, int i3) {
        this.initialSize = i2;
        this.maxCapacity = i3;
        this.localItems = new ArrayDeque(i3);
        Thread threadCurrentThread = Thread.currentThread();
        // The owner is recorded only when the check is off or the creator is a WorkerThread; with
        // a null owner, every recycle goes to the shared queue.
        this.owner = (!Pool.ownerCheckEnabled || (threadCurrentThread instanceof WorkerThread)) ? threadCurrentThread : null;
        if (Pool.pooledEnabled) {
            this.pooledHandles = new SingleThreadPool(i);
        } else {
            Object platform = ByteArrayConstants.platform;
            this.pooledHandles = MpscQueueSupport.available ? new BoundedBuffer(i3, i) : new BoundedQueue(i3, i);
        }
        this.remaining = i2;
    }

    public static TaskQueue pooledHandlesOf(HandlePool pool) {
        return pool.pooledHandles;
    }

    public static void clearPooledHandles(HandlePool pool) {
        pool.pooledHandles = null;
    }

    public static void clearOwner(HandlePool pool) {
        pool.owner = null;
    }

    public final void pushLocal(Object obj) {
        LeaseToken pooledItem = (LeaseToken) obj;
        this.localItems.addLast(pooledItem);
    }

    public final LeaseToken acquire() {
        TaskQueue taskQueue = this.pooledHandles;
        if (taskQueue == null) {
            return null;
        }
        if (this.localItems.isEmpty()) {
            taskQueue.drainTo(this, this.maxCapacity);
        }
        LeaseToken pooledItem = (LeaseToken) this.localItems.pollLast();
        if (pooledItem != null) {
            // Marks the item as handed out (state 0), so a later recycle with the check on can
            // detect a second recycle.
            LeaseToken.stateUpdater.lazySet(pooledItem, 0);
        }
        return pooledItem;
    }

    public final void recycle(LeaseToken pooledItem, boolean z) {
        if (z) {
            // With the check on, the state is set to 1. Finding it already 1 means a double
            // recycle, which is warned about, and the item is not stored again.
            while (LeaseToken.stateUpdater.getAndSet(pooledItem, 1) == 1) {
                Diagnostics.warn("Object has been recycled already.");
                return;
            }
        } else {
            pooledItem.recycle();
        }
        Thread thread = this.owner;
        if (thread != null && Thread.currentThread() == thread && this.localItems.size() < this.maxCapacity) {
            this.localItems.addLast(pooledItem);
            return;
        }
        // A dead owner can no longer take items from its deque, so the pool disables itself
        // instead of queueing more items.
        if (thread != null && (ByteArrayConstants.useIsAlive ? !thread.isAlive() : thread.getState() == Thread.State.TERMINATED)) {
            this.owner = null;
            this.pooledHandles = null;
            return;
        }
        TaskQueue taskQueue = this.pooledHandles;
        if (taskQueue != null) {
            taskQueue.offer2(pooledItem);
        }
    }
}
