package unnamed;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

/**
 * One operation of a connection (Disposable.schedule, mode 5), run on the connection's executor:
 * it counts as active until its future completes, fails as CLOSED once the connection is closing
 * and as TIMEOUT when the deadline (System.nanoTime based) passes first. Its helpers take the
 * other modes: 1 releases the owner once the result is complete, 2 is the deadline's timer, and 3
 * cancels that timer once the result is complete.
 */
public final class DisposableStep implements Runnable, BiConsumer {
    public final Disposable owner;
    public final CompletableFuture result;
    public final long deadline;
    public final Transform task;
    public final int mode;
    public ScheduledTask timeout;

    public DisposableStep(Disposable owner, CompletableFuture result, long deadline, Transform task, int mode) {
        this.owner = owner;
        this.result = result;
        this.deadline = deadline;
        this.task = task;
        this.mode = mode;
    }

    @Override
    public void accept(Object value, Object error) {
        switch (this.mode) {
            case 1:
                Disposable.release(this.owner);
                return;
            default:
                this.timeout.cancel(false);
        }
    }

    @Override
    public void run() {
        if (this.mode == 2) {
            this.result.completeExceptionally(new ClosedException(ConnectionErrorCode.TIMEOUT, 0));
            return;
        }
        Disposable owner = this.owner;
        synchronized (owner.lock) {
            if (owner.closing || !owner.isActive()) {
                this.result.completeExceptionally(new ClosedException(ConnectionErrorCode.CLOSED, 0));
                return;
            }
            owner.activeCount++;
        }
        this.result.whenComplete(new DisposableStep(owner, this.result, this.deadline, null, 1));
        long remaining = this.deadline - System.nanoTime();
        if (remaining <= 0) {
            this.result.completeExceptionally(new ClosedException(ConnectionErrorCode.TIMEOUT, 0));
            return;
        }
        ExecutorHandle executor = owner.connection.executor();
        if (executor instanceof SerialExecutor) {
            DisposableStep cancel = new DisposableStep(owner, this.result, this.deadline, null, 3);
            cancel.timeout = ((SerialExecutor) executor).schedule(
                    new DisposableStep(owner, this.result, this.deadline, null, 2), remaining, TimeUnit.NANOSECONDS);
            this.result.whenComplete(cancel);
        }
        try {
            this.task.invoke(this.result);
        } catch (Throwable e) {
            this.result.completeExceptionally(e);
        }
    }
}
