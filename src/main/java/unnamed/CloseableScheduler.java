/*
 * Combines a scheduled executor with iteration and try-with-resources closing. The default close
 * shuts the executor down and blocks until it has terminated. The remaining abstract members are
 * left to implementations.
 */
package unnamed;

import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public interface CloseableScheduler extends ScheduledExecutorService, Iterable, AutoCloseable {
    // Waits for termination; the first interrupt forces shutdownNow and is restored afterwards.
    @Override
    default void close() {
        // The shared common pool is never shut down here, so closing it returns at once.
        if (this != ForkJoinPool.commonPool()) {
            boolean terminated = isTerminated();
            if (!terminated) {
                shutdown();
                boolean interrupted = false;
                // The loop only ends on termination. Interrupts after the first one are swallowed,
                // and the wait simply resumes.
                while (!terminated) {
                    try {
                        // A one-day timeout just keeps each wait bounded; the loop repeats until
                        // termination.
                        terminated = awaitTermination(1L, TimeUnit.DAYS);
                    } catch (InterruptedException e) {
                        if (!interrupted) {
                            shutdownNow();
                            interrupted = true;
                        }
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    ResultFuture getFuture();

    boolean isActive();

    ResultFuture scheduleRange(long start, long end);

    @Override
    void shutdown();
}
