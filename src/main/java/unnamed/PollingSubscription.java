package unnamed;

import android.os.SystemClock;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The send loop of a tunnel session. Each poll, run on the executor, takes the next chunk from
 * the source and hands its bytes to the sender; the sender's completion (StepDispatcher kind 27)
 * clears inFlight and starts the next poll while the session is active, or runs onIdle. At most
 * one poll is in flight; claim() takes the loop over so that no poll starts any more.
 */
public final class PollingSubscription implements Runnable {
    public final Executor executor;
    /** Whether polling should go on; active is the same check. */
    public final Task activeCheck;
    public final Task active;
    public final Task source;
    public final PairFunction sender;
    public final Transform failureHandler;
    public final Task onIdle;
    public final AtomicBoolean inFlight = new AtomicBoolean(false);
    public volatile CompletableFuture pending;
    public volatile long sentAt = -1L;

    public PollingSubscription(Executor executor, Task activeCheck, Task source, PairFunction sender, Transform failureHandler, Task onIdle) {
        this.executor = executor;
        this.activeCheck = activeCheck;
        this.active = activeCheck;
        this.source = source;
        this.sender = sender;
        this.failureHandler = failureHandler;
        this.onIdle = onIdle;
    }

    /** Starts a poll unless one is in flight. A rejected poll is reported to failureHandler. */
    public final void schedule() {
        if (!this.inFlight.compareAndSet(false, true)) {
            return;
        }
        try {
            this.executor.execute(new ActionRunnable(24, this));
        } catch (Exception e) {
            this.inFlight.set(false);
            this.failureHandler.handle(e);
        }
    }

    /** Takes the loop over for a final send; false while a poll is in flight. */
    public final boolean claim() {
        return this.inFlight.compareAndSet(false, true);
    }

    /** Milliseconds since the send in flight started, or null when none is. */
    public final Long elapsed() {
        long started = this.sentAt;
        return started < 0L || !this.inFlight.get() ? null : Long.valueOf(SystemClock.elapsedRealtime() - started);
    }

    @Override
    public final void run() {
        try {
            if (!((Boolean) this.activeCheck.invoke()).booleanValue()) {
                this.inFlight.set(false);
                this.onIdle.invoke();
                return;
            }
            StreamChunk chunk = (StreamChunk) this.source.invoke();
            if (chunk == null) {
                // Nothing to send now; the next flush schedules a new poll.
                this.inFlight.set(false);
                return;
            }
            this.sentAt = SystemClock.elapsedRealtime();
            CompletableFuture sent = (CompletableFuture) this.sender.invoke(chunk.bytes, new SwitchTask3(this, chunk, 10));
            this.pending = sent;
            sent.whenComplete(new TypedDispatchConsumer(new StepDispatcher(chunk, this, 27), 27));
        } catch (Throwable failure) {
            this.inFlight.set(false);
            this.failureHandler.handle(failure);
        }
    }
}
