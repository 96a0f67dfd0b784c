package unnamed;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * One operation of a connection (Disposable.schedule), run on the connection's executor: it
 * counts as active until its future completes, fails as CLOSED once the connection is closing and
 * as TIMEOUT when the deadline (System.nanoTime based) passes first.
 */
public final class DisposableStep implements Runnable {
    public final Disposable owner;
    public final CompletableFuture result;
    public final long deadline;
    public final Transform task;
    public final int mode;

    public DisposableStep(Disposable owner, CompletableFuture result, long deadline, Transform task, int mode) {
        this.owner = owner;
        this.result = result;
        this.deadline = deadline;
        this.task = task;
        this.mode = mode;
    }

    @Override
    public void run() {
        Disposable owner = this.owner;
        synchronized (owner.lock) {
            if (owner.closing || !owner.isActive()) {
                this.result.completeExceptionally(new ClosedException(ConnectionErrorCode.CLOSED, 0));
                return;
            }
            owner.activeCount++;
        }
        this.result.whenComplete((value, error) -> Disposable.release(owner));
        long remaining = this.deadline - System.nanoTime();
        if (remaining <= 0) {
            this.result.completeExceptionally(new ClosedException(ConnectionErrorCode.TIMEOUT, 0));
            return;
        }
        ExecutorHandle executor = owner.connection.executor();
        if (executor instanceof SerialExecutor) {
            ScheduledTask timeout = ((SerialExecutor) executor).schedule(
                    (Runnable) () -> this.result.completeExceptionally(new ClosedException(ConnectionErrorCode.TIMEOUT, 0)),
                    remaining, TimeUnit.NANOSECONDS);
            this.result.whenComplete((value, error) -> timeout.cancel(false));
        }
        try {
            this.task.invoke(this.result);
        } catch (Throwable e) {
            this.result.completeExceptionally(e);
        }
    }
}
