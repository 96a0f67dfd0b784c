package unnamed;

import java.util.concurrent.CompletableFuture;

/**
 * Completion listener whose action is chosen by kind. The target's type depends on kind.
 */
public final class CompletionCallback implements CompletionListener {
    public final int kind;
    public final Object target;

    public CompletionCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // unnamed.CompletionListener
    public final void onComplete(ResultFuture resultFuture) {
        switch (this.kind) {
            case 0:
                WorkerPool workerPool = (WorkerPool) this.target;
                // incrementAndGet gives each terminating worker a distinct count. Only the last
                // worker sees the pool size, so termination succeeds once.
                if (workerPool.terminatedCount.incrementAndGet() == workerPool.workers.length) {
                    workerPool.termination.succeed(null);
                    return;
                }
                return;
            case 1:
                // Only cancellation is passed on. Success and failure leave the target alone.
                if (resultFuture.isCancelled()) {
                    ((ResultFuture) this.target).cancel(false);
                    return;
                }
                return;
            case 2:
                boolean success = resultFuture.isSuccess();
                CompletableFuture future = (CompletableFuture) this.target;
                if (success) {
                    future.complete(Unit.INSTANCE);
                    return;
                } else {
                    // A failed future completes the target exceptionally with the same cause.
                    future.completeExceptionally(resultFuture.cause());
                    return;
                }
            case 3:
                ((OutboundPromise) this.target).release();
                return;
            default:
                ((ScheduledTask) this.target).cancel(false);
                return;
        }
    }
}
