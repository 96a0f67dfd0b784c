package unnamed;

/**
 * Drains a TokenBucketQueue on its scheduler: each queued request waits for a token, in order, then
 * its action runs and completes the request's future. A request whose future is already done
 * (cancelled) is dropped without a token. When no token is left, one run is scheduled after the
 * wait the bucket names (mode 1), and that run closes its own handle before draining again.
 */
public final class DrainTask implements Task {
    public final TokenBucketQueue queue;
    public final int mode;

    public DrainTask(TokenBucketQueue queue, int mode) {
        this.queue = queue;
        this.mode = mode;
    }

    @Override
    public final Object get() {
        TokenBucketQueue queue = this.queue;
        if (this.mode == 1) {
            AutoCloseable handle;
            synchronized (queue) {
                handle = queue.subscription;
                queue.subscription = null;
            }
            if (handle != null) {
                try {
                    handle.close();
                } catch (Exception ignored) {
                    // the timer is gone either way
                }
            }
        }
        while (true) {
            FutureTaskHolder head;
            long wait;
            synchronized (queue) {
                head = (FutureTaskHolder) queue.pending.peekFirst();
                if (head == null) {
                    queue.draining = false;
                    return Unit.INSTANCE;
                }
                if (head.result.isDone()) {
                    queue.pending.pollFirst();
                    continue;
                }
                try {
                    // The request's first task is its clock, in milliseconds.
                    wait = queue.millisUntilToken(((Number) head.task1.get()).longValue());
                } catch (RuntimeException clockError) {
                    queue.pending.pollFirst();
                    head.result.completeExceptionally(clockError);
                    continue;
                }
                if (wait == 0L) {
                    queue.tokens -= 1.0;
                    queue.pending.pollFirst();
                } else {
                    queue.subscription = queue.sink.scheduleRepeating(wait, new DrainTask(queue, 1));
                    return Unit.INSTANCE;
                }
            }
            try {
                head.result.complete(head.task2.get());
            } catch (Throwable failure) {
                head.result.completeExceptionally(failure);
            }
        }
    }
}
