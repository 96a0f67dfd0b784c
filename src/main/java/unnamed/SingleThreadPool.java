package unnamed;

import java.util.ArrayDeque;

/**
 * A bounded queue of pooled handles guarded by one lock: offers past the capacity are refused, and
 * drainTo hands up to limit handles to the pool's local deque.
 */
public final class SingleThreadPool implements TaskQueue {
    private final ArrayDeque deque;
    private final int maxCapacity;

    public SingleThreadPool(int maxCapacity) {
        this.maxCapacity = maxCapacity;
        this.deque = new ArrayDeque(Math.min(maxCapacity, 16));
    }

    @Override
    public synchronized void clear() {
        deque.clear();
    }

    @Override
    public synchronized boolean offer2(LeaseToken leaseToken) {
        if (deque.size() >= maxCapacity) {
            return false;
        }
        return deque.offer(leaseToken);
    }

    @Override
    public synchronized int drainTo(HandlePool handlePool, int limit) {
        int n = 0;
        Object item;
        while (n < limit && (item = deque.poll()) != null) {
            handlePool.pushLocal(item);
            n++;
        }
        return n;
    }

    @Override
    public synchronized Object peek2() {
        return deque.poll();
    }

    @Override
    public synchronized Object poll() {
        return deque.poll();
    }
}
