/*
 * Tracks one operation with a deadline. The clock value read from context.current at construction
 * is the start, and isTimedOut reports true once 15000000000 has elapsed on that clock. finish
 * completes the result future at most once, under lock. It turns late outcomes into TIMEOUT,
 * cancels the timer, and interrupts the owner thread and runs the registered callbacks on
 * context.tertiary only when the outcome is CANCELLED or TIMEOUT. checkCancelled lets running work
 * poll for that state and stop by throwing ReadException.
 */
package unnamed;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;

public final class TimedFuture {

    public final RecoveryContext context;
    public final Object lock;
    public final long startNanos;

    public final CompletableFuture result;
    public final PendingResult timeoutGuard;

    /**
     * Callbacks run only on cancellation or timeout. When the operation finishes any other way
     * they are cleared without running.
     */
    public final ArrayList callbacks;

    /**
     * Guarded by lock; once it is true, later finish calls return without effect.
     */
    public boolean completed;

    public LockFailure cancelReason;

    /**
     * Interrupted on cancellation or timeout, unless it is the thread that is calling finish.
     */
    public Thread owner;
    public ScheduledFuture timeoutTask;
    public int counter;

    public TimedFuture(RecoveryContext context) {
        this.context = context;
        this.lock = new Object();
        this.startNanos = ((Number)((Task)context.current).get()).longValue();
        this.result = new CompletableFuture();

        this.timeoutGuard = new PendingResult(result, new DispatchTask6(25, this));

        this.callbacks = new ArrayList(2);
    }

    /**
     * Passes every argument unchanged to finish.
     */
    public static void finish$default(TimedFuture timed, Object value, Throwable error, int flags) {
        finish(timed, value, error, flags);
    }

    public static void finish(TimedFuture timed, Object value, Throwable error, int flags) {
        LockFailure reason = null;
        // Bit 0 drops the value, bit 1 drops the error.
        if ((flags & 1) != 0) {
            value = null;
        }

        if ((flags & 2) != 0) {
            error = null;
        }

        Iterable callbacks;

        synchronized (timed.lock) {
            if (timed.completed) {
                return;
            }

            // Unless the error is an explicit CANCELLED, an expired deadline overrides the
            // outcome. A value or any other error arriving after the limit becomes a TIMEOUT
            // failure.
            if (!(error instanceof ReadException) ||
                    ((ReadException)error).reason
                            != LockFailure.CANCELLED) {
                if (timed.isTimedOut()) {
                    error = new ReadException(LockFailure.TIMEOUT);
                }
            }

            timed.completed = true;

            ReadException cancel;

            if (error instanceof ReadException) {
                cancel = (ReadException)error;
            } else {
                cancel = null;
            }

            // Only CANCELLED and TIMEOUT become cancelReason; other reasons and other error types
            // leave it null.
            if (cancel != null) {
                LockFailure candidate = cancel.reason;
                if (candidate == LockFailure.CANCELLED
                        || candidate == LockFailure.TIMEOUT) {
                    reason = candidate;
                }
            }

            timed.cancelReason = reason;

            if (timed.cancelReason != null) {
                // The snapshot is taken under lock so the callbacks can run outside it; the list
                // is cleared in either case.
                callbacks = ListUtil.toList(timed.callbacks);
            } else {
                callbacks = EmptyList.INSTANCE;
            }

            timed.callbacks.clear();

            Future timer = timed.timeoutTask;
            if (timer != null) {
                // cancel(false) stops a pending timer but does not interrupt it if it is already
                // running.
                timer.cancel(false);
            }

            if (timed.cancelReason != null) {
                if (timed.owner != Thread.currentThread()) {
                    Thread runner = timed.owner;
                    if (runner != null) {
                        runner.interrupt();
                    }
                }
            }
        }

        RecoveryContext ctx = timed.context;

        // Each callback is wrapped and submitted. A rejected submission is skipped and the loop
        // goes on.
        for (Task cb : (Iterable<Task>) callbacks) {
            try {
                ((ThreadPoolExecutor)ctx.tertiary).execute(
                        new RunnableTask(4, cb));
            } catch (RejectedExecutionException ignored) {
            }
        }

        CompletableFuture future = timed.result;
        // Success needs a non-null value. Flag bit 0 forces value to null, so a caller passing
        // flag 1 must supply an error.
        if (error == null) {
            if (value != null) {
                future.complete(value);
            } else {
                Failures.illegalState("Required value was null.");
            }
        } else {
            future.completeExceptionally(error);
        }
    }

    public final void checkCancelled() {
        LockFailure reason;

        synchronized (lock) {
            reason = null;
            if (cancelReason != null) {
                reason = cancelReason;
            }
            else if (isTimedOut()) {
                reason = LockFailure.TIMEOUT;
            }
        }

        // finish records the reason and fails the future, then the same reason is thrown to the
        // caller. If finish has already run, it returns early and only the throw takes effect.
        if (reason != null) {
            finish(
                    this,
                    null,
                    new ReadException(reason),
                    1
            );
            throw new ReadException(reason);
        }
    }

    /**
     * Example: with a start of 1000, a clock reading of 15000001000 counts as timed out, and one
     * unit less does not.
     */
    public final boolean isTimedOut() {
        return ((Number)((Task)context.current).get())
                .longValue() - startNanos >= 15000000000L;
    }
}
