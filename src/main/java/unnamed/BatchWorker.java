package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One of the proof-of-work workers that share a puzzle: each takes the next batch of 1024 nonces
 * from the shared cursor, up to 8,000,000, until a nonce is found, the time limit passes, the
 * session is no longer active, or the result is settled elsewhere. The last worker to finish
 * fails an unsolved result with POW_LIMIT and signals that all workers stopped.
 */
public final class BatchWorker implements Runnable {
    private static final long BATCH = 1024L;
    private static final long NONCE_LIMIT = 8000000L;

    public final AtomicInteger remaining;
    public final CompletableFuture stopSignal;
    public final AtomicInteger batches;
    public final AtomicLong startTime;
    public final Task clock;
    public final CompletableFuture result;
    public final BoundedExecutor executor;
    public final AtomicLong cursor;
    public final int difficulty;
    public final long timeLimit;
    public final Task isActive;
    public final RelayPowBackend backend;
    public final boolean secondary;
    public final AtomicBoolean started = new AtomicBoolean(false);

    public BatchWorker(AtomicInteger remaining, CompletableFuture stopSignal, AtomicInteger batches, AtomicLong startTime, Task clock, CompletableFuture result, BoundedExecutor executor, AtomicLong cursor, int difficulty, long timeLimit, Task isActive, RelayPowBackend backend, boolean secondary) {
        this.remaining = remaining;
        this.stopSignal = stopSignal;
        this.batches = batches;
        this.startTime = startTime;
        this.clock = clock;
        this.result = result;
        this.executor = executor;
        this.cursor = cursor;
        this.difficulty = difficulty;
        this.timeLimit = timeLimit;
        this.isActive = isActive;
        this.backend = backend;
        this.secondary = secondary;
    }

    @Override
    public void run() {
        if (!this.started.compareAndSet(false, true)) {
            return;
        }
        try {
            this.startTime.compareAndSet(Long.MIN_VALUE, ((Number) this.clock.invoke()).longValue());
            Task check = new BoundCallback(this, Long.valueOf(this.startTime.get()), 11);
            while (!this.result.isDone()) {
                check.throwIfCancelled();
                long from = this.cursor.getAndAdd(BATCH);
                if (from >= NONCE_LIMIT) {
                    break;
                }
                long found = this.backend.search(from, Math.min(from + BATCH, NONCE_LIMIT), this.difficulty, check);
                this.batches.incrementAndGet();
                if (found >= 0L) {
                    this.result.complete(Long.valueOf(found));
                    break;
                }
            }
        } catch (CancellationException settled) {
            // Another worker settled the result.
        } catch (Throwable error) {
            this.result.completeExceptionally(error);
        } finally {
            releaseWorker();
        }
    }

    /** Closes this worker's backend; the last worker out fails an unsolved result and signals. */
    public final void releaseWorker() {
        this.backend.close();
        if (this.remaining.decrementAndGet() == 0) {
            this.result.completeExceptionally(new ClosedException(ConnectionErrorCode.POW_LIMIT, 0));
            this.stopSignal.complete(Unit.INSTANCE);
        }
    }

    /** Between search steps: stops once the result is settled or the time limit has passed since start. */
    public final void checkCancelled(long start) {
        if (this.result.isDone()) {
            throw new CancellationException();
        }
        ProtocolFrames.checkTimeout(this.timeLimit, this.isActive, this.clock, start);
    }
}
