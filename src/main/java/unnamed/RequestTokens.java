package unnamed;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Admits each poll request id once and in increasing order, and owns the worker pool that the
 * polls run on.
 */
public final class RequestTokens {
    private final AtomicLong lastId = new AtomicLong(-1L);
    private final WorkerPool pool;

    public RequestTokens(WorkerPool pool) {
        this.pool = pool;
    }

    public final boolean tryAcquire(long requestId) {
        long last;
        do {
            last = lastId.get();
            if (requestId <= last) {
                return false;
            }
        } while (!lastId.compareAndSet(last, requestId));
        return true;
    }

    public final WorkerPool pool() {
        return pool;
    }
}
