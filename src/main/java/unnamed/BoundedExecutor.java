/*
 * Runs tasks on exactly two threads fed from the caller's queue, and rejects overflow through the
 * abort policy. close shuts the pool down and waits for it. The terminated hook then completes the
 * owning client's closedFuture.
 */
package unnamed;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A fixed two-thread {@link ThreadPoolExecutor} that completes the owner's closed future
 * once it has terminated.
 */
public final class BoundedExecutor extends ThreadPoolExecutor implements AutoCloseable {

    public final RelayClient state;

    public BoundedExecutor(RelayClient state, ArrayBlockingQueue queue, NamedThreadFactory threadFactory, ThreadPoolExecutor.AbortPolicy abortPolicy) {
        // Core and maximum size are both 2, so the 30-second keep-alive affects no thread unless
        // core timeout is turned on.
        super(2, 2, 30L, TimeUnit.SECONDS, queue, threadFactory, abortPolicy);
        this.state = state;
    }

    @Override
    public final void close() {
        if ((Object) this == ForkJoinPool.commonPool() || super.isTerminated()) {
            return;
        }
        super.shutdown();
        boolean interrupted = false;
        boolean terminated = false;
        // Waits in one-day slices until termination. The first interrupt escalates to shutdownNow,
        // and later ones are swallowed. The interrupt flag is restored before returning.
        while (!terminated) {
            try {
                terminated = super.awaitTermination(1L, TimeUnit.DAYS);
            } catch (InterruptedException ignored) {
                if (!interrupted) {
                    super.shutdownNow();
                    interrupted = true;
                }
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public final void terminated() {
        // Runs once the pool has terminated, whether that came from close or from some other
        // shutdown.
        this.state.closedFuture.complete(UnitType.a);
    }
}
