/*
 * Admits work through a token bucket of capacity tokens, refilled at refillPerSecond. tryAcquire
 * takes a token directly when nothing is queued. Otherwise enqueue parks the dispatch in a FIFO of
 * at most 128 entries and schedules a DrainTask on the single TaskScheduler that all callers must
 * share. millisUntilToken refills from the caller's clock and reports the wait for the next whole
 * token.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.concurrent.CompletableFuture;

public final class TokenBucketQueue {
    public final int capacity;
    public final int refillPerSecond;
    public double tokens;
    /**
     * Null until the first millisUntilToken call, which only records the time and adds no tokens.
     */
    public Long lastRefillNanos;
    public final ArrayDeque pending = new ArrayDeque();
    public boolean draining;
    public TaskScheduler sink;
    public AutoCloseable subscription;

    public TokenBucketQueue(int capacity, int refillPerSecond) {
        this.capacity = capacity;
        this.refillPerSecond = refillPerSecond;
        // The bucket starts full, so the first capacity acquisitions need no wait.
        this.tokens = (double)capacity;
        boolean valid;
        if (capacity > 0 && refillPerSecond > 0) {
            valid = true;
        } else {
            valid = false;
        }

        if (!valid) {
            ErrorReporter.throwIllegalArgument("Failed requirement.");
            throw null;
        }
    }

    public final synchronized CompletableFuture enqueue(TaskScheduler scheduler, Task dispatch, Task discard) {
        scheduler.getClass();
        dispatch.getClass();
        CompletableFuture future = new CompletableFuture();
        TaskScheduler current = this.sink;
        boolean sameSink;
        // The first scheduler passed becomes the sink; a later call with a different scheduler
        // fails with IllegalArgumentException.
        if (current != null && current != scheduler) {
            sameSink = false;
        } else {
            sameSink = true;
        }

        if (!sameSink) {
            throw new IllegalArgumentException("Failed requirement.");
        } else {
            this.sink = scheduler;
            // At 128 queued entries the returned future fails instead of the call throwing.
            if (this.pending.size() >= 128) {
                IllegalStateException error = new IllegalStateException("Notification admission capacity");
                future.completeExceptionally(error);
            } else {
                this.pending.addLast(new FutureTaskHolder(future, dispatch, discard));
                SyncStep step = new SyncStep(17, this);
                future.whenComplete(new BiConsumerDispatcher(step, 7));
                this.drain();
            }

            return future;
        }
    }

    public final synchronized long millisUntilToken(long now) {
        if (now >= 0L) {
            Long last = this.lastRefillNanos;
            // A negative clock, or one earlier than the last refill, fails instead of removing
            // tokens.
            if (last == null || now >= last) {
                if (last != null) {
                    double max = (double)this.capacity;
                    double current = this.tokens;
                    // Example: capacity 10, refillPerSecond 2, tokens 0 and now - last = 250 add
                    // 250 * 2 / 1000 = 0.5 tokens, so the wait below is ceil(0.5 * 1000 / 2) =
                    // 250.
                    this.tokens = Math.min(max, current + (now - last) * this.refillPerSecond / 1000.0);
                }
                this.lastRefillNanos = now;
                if (!(this.tokens >= (double)1.0F)) {
                    long wait = (long)Math.ceil(((double)1.0F - this.tokens) * 1000.0 / (double)this.refillPerSecond);
                    return wait < 1L ? 1L : wait;
                } else {
                    return 0L;
                }
            } else {
                throw new IllegalStateException("Notification clock unavailable");
            }
        } else {
            throw new IllegalStateException("Notification clock unavailable");
        }
    }

    public final void drain() {
        // While the draining flag is set, further calls schedule no additional DrainTask.
        if (!this.draining) {
            this.draining = true;
            TaskScheduler current = this.sink;
            if (current != null) {
                current.execute(new DrainTask(this, 0));
            } else {
                ThrowHelpers.throwIllegalState("Required value was null.");
            }
        }
    }

    public final boolean tryAcquire(long now) {
        synchronized (this) {
            // A non-empty queue refuses direct acquisition, so callers cannot overtake queued
            // dispatches.
            if (!this.pending.isEmpty()) {
                return false;
            } else if (this.millisUntilToken(now) != 0L) {
                return false;
            } else {
                this.tokens += (double)-1.0F;
                return true;
            }
        }
    }
}
