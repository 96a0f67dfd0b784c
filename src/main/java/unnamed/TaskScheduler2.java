/*
 * Shared scheduler with a single worker thread and a bounded set of pending notify clients.
 * schedule wraps a Task and runs it once after a delay given in milliseconds. tryAdd admits
 * distinct clients up to a cap.
 */
package unnamed;

import java.util.LinkedHashSet;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskScheduler2 {
    public static final TaskScheduler2 INSTANCE = new TaskScheduler2();
    public static final LinkedHashSet pending = new LinkedHashSet();
    public static final ScheduledThreadPoolExecutor executor;

    static {
        ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory(4));
        // Cancelled futures leave the queue at once instead of waiting until their delay runs out.
        scheduledThreadPoolExecutor.setRemoveOnCancelPolicy(true);
        executor = scheduledThreadPoolExecutor;
    }

    /**
     * j is the delay in milliseconds: 500 runs the task on the single worker about half a second
     * later, or later if that worker is busy.
     */
    public static ScheduledFuture schedule(long j, Task task) {
        RunnableTask runnableTask = new RunnableTask(7, task);
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        ScheduledFuture schedule = executor.schedule(runnableTask, j, timeUnit);
        schedule.getClass();
        return schedule;
    }

    /**
     * Returns false without adding anything once 128 clients are held, and also returns false for
     * a client already in the set. It locks the instance while guarding a static set.
     */
    public final synchronized boolean tryAdd(RelayNotifyClient client) {
        LinkedHashSet linkedHashSet = pending;
        if (linkedHashSet.size() >= 128) {
            return false;
        }
        return linkedHashSet.add(client);
    }
}
