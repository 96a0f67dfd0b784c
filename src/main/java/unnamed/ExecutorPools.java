/*
 * Builds the shared RecoveryContext once, at class load, from three executors. Two of them are a
 * one-thread and a two-thread pool, each with a SynchronousQueue and AbortPolicy, so a task
 * submitted while every thread is busy is rejected, not queued. The third is a one-thread
 * scheduler.
 */
package unnamed;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ExecutorPools {
    public static final RecoveryContext pools;

    static {
        NoopSupplier supplier = new NoopSupplier(27);
        ThreadPoolExecutor singleExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                new SynchronousQueue<Runnable>(), new LimitedThreadFactory(1, supplier),
                new ThreadPoolExecutor.AbortPolicy());
        ScheduledThreadPoolExecutor dispatcher = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory(0));
        // Cancelled scheduled tasks leave the queue at once rather than waiting for their delay to
        // pass.
        dispatcher.setRemoveOnCancelPolicy(true);
        pools = new RecoveryContext(singleExecutor, dispatcher, new ThreadPoolExecutor(2, 2, 0,
                TimeUnit.MILLISECONDS, new SynchronousQueue<Runnable>(), new NamedThreadFactory(1),
                new ThreadPoolExecutor.AbortPolicy()));
    }
}
