/*
 * Runs one cancellable operation: `throwIfCancelled` checks the stored stop reason and the
 * deadline, and calls `cancel(DEADLINE, true)` once the clock passes it. `cancel` records only the
 * first reason, then calls `finish`, flushes queued callbacks and withdraws the timeout task.
 * `finish` is guarded by the `finished` flag, so its completion runnable runs at most once
 * whichever path reaches it first. `timeoutFuture` and `timeoutTask` are read here but never
 * assigned, and null means there is nothing to cancel.
 */
package unnamed;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class CancellableTask {
    /**
     * Flipped once by `finish`; later callers get false and their payload is discarded.
     */
    public final AtomicBoolean finished;
    public final CopyOnWriteArrayList pending;
    public final Options listener;
    /**
     * Null while running; the first non-null `StopReason` stored wins and is never replaced.
     */
    public final AtomicReference cancelReason;
    public final TaskContext context;
    public final long deadlineNanos;
    /**
     * Cancelled without interruption when the task finishes.
     */
    public volatile ScheduledFuture timeoutFuture;
    /**
     * On cancel, it is removed from the scheduler, and it is also interrupted when the caller
     * passes false.
     */
    public volatile FutureTask timeoutTask;

    public CancellableTask(TaskContext taskContext, Options readResultHandler) {
        this.context = taskContext;
        this.listener = readResultHandler;
        this.finished = new AtomicBoolean(false);
        this.cancelReason = new AtomicReference(null);
        this.pending = new CopyOnWriteArrayList();
        // deadline: 120 seconds after creation, in nanoseconds
        this.deadlineNanos = ((Number) taskContext.clock.call()).longValue() + 120000000000L;
    }

    public final void throwIfCancelled() {
        if (this.cancelReason.get() != null) {
            throw new PagesException();
        }
        // The difference is compared with zero rather than the two values directly, so the test
        // stays right even if the nanosecond clock wraps past the long range; at exactly the
        // deadline the difference is 0 and the task is cancelled.
        if (((Number) this.context.clock.call()).longValue() - this.deadlineNanos >= 0L) {
            // Passing true withdraws the timeout task from the scheduler without interrupting it.
            cancel(StopReason.DEADLINE, true);
            throw new PagesException();
        }
    }

    public final void flushPending() {
        CopyOnWriteArrayList pending = this.pending;
        if (!pending.isEmpty()) {
            // The list is copied first and then exactly those entries are removed, so a callback
            // added during the flush stays queued for a later flush.
            ArrayList callbacks = new ArrayList(pending);
            pending.removeAll(ListUtil.asCollection(callbacks));
            try {
                // If the executor rejects the batch, these callbacks have already left the list
                // and are dropped.
                this.context.callbackExecutor.execute(new ActionRunnable(12, callbacks));
            } catch (RejectedExecutionException unused) {
            }
        }
    }

    public final boolean finish(ReadEvent payload, boolean z) {
        if (!this.finished.compareAndSet(false, true)) {
            // A caller that lost the race still owns its payload; a `PreparedChunk` is cleared
            // because it will never be delivered.
            PreparedChunk preparedChunk = payload instanceof PreparedChunk ? (PreparedChunk) payload : null;
            if (preparedChunk != null) {
                preparedChunk.clear();
            }
            return false;
        }
        Future future = this.timeoutFuture;
        if (future != null) {
            // False means a timeout already running is not interrupted.
            future.cancel(false);
        }
        RefreshTask runnable = new RefreshTask(this, payload, 16);
        // When asked, the runnable goes to the executor; if the executor rejects it, it runs on
        // the calling thread so completion still happens.
        if (z) {
            try {
                this.context.executor.execute(runnable);
            } catch (RejectedExecutionException unused) {
                runnable.run();
            }
        } else {
            runnable.run();
        }
        return true;
    }

    public final void cancel(StopReason reason, boolean z) {
        AtomicReference cancelReason = this.cancelReason;
        // The loop exits only after this call has stored the reason or seen another one already
        // stored, so the rest of `cancel` runs once per task.
        while (!cancelReason.compareAndSet(null, reason)) {
            if (cancelReason.get() != null) {
                return;
            }
        }
        StopReason cancelled = StopReason.CANCELLED;
        // `CANCELLED` finishes with `EndMarker.INSTANCE` through the executor; any other reason,
        // such as `DEADLINE`, finishes inline with a `ReadAborted` carrying `TOO_LARGE`.
        finish(reason == cancelled ? EndMarker.INSTANCE : new ReadAborted(ErrorCodeEnum.TOO_LARGE), reason == cancelled);
        flushPending();
        FutureTask timeoutTask = this.timeoutTask;
        if (timeoutTask != null) {
            TaskContext context = this.context;
            // `z` false cancels the timeout task with interruption; in both cases it is then
            // removed from the scheduler queue.
            if (!z) {
                timeoutTask.cancel(true);
            }
            context.scheduler.remove(timeoutTask);
        }
    }
}
