/*
 * Creates threads with a fixed priority and names of the form prefix-factory number-thread number.
 * The factory number comes from a static counter shared by all factories, and the thread number
 * from this factory's own counter. A runnable is wrapped in ContextRunnable unless it already is
 * one, run on a WorkerThread, made non-daemon and set to the factory's priority.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class PriorityThreadFactory implements ThreadFactory {
    public static final AtomicInteger poolCounter = new AtomicInteger();
    public final AtomicInteger threadCount = new AtomicInteger();
    public final String namePrefix;
    public final int priority;

    public PriorityThreadFactory(int priority, String poolName) {
        // Priority must be within 1 to 10, the range Thread accepts; anything else is reported as
        // an illegal argument.
        if (priority >= 1 && priority <= 10) {
            // For example, the third factory made with pool name "io" gets prefix "io-3-", so its
            // first thread is named "io-3-1".
            this.namePrefix = new StringBuilder(poolName).append('-').append(poolCounter.incrementAndGet()).append('-').toString();
            this.priority = priority;
            return;
        }
        ErrorReporter.illegalArgument(HashUtil.concatIntMiddle(priority, "priority: ", " (expected: Thread.MIN_PRIORITY <= priority <= Thread.MAX_PRIORITY)"));
        throw null;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        ContextRunnable task = runnable instanceof ContextRunnable ? (ContextRunnable) runnable : new ContextRunnable(runnable);
        Thread thread = new WorkerThread(null, task, new StringBuilder(this.namePrefix).append(this.threadCount.incrementAndGet()).toString());
        // An exception from setDaemon or setPriority is ignored, and the thread is returned with
        // the settings it already has.
        try {
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            int currentPriority = thread.getPriority();
            int priority = this.priority;
            if (currentPriority != priority) {
                thread.setPriority(priority);
            }
        } catch (Exception ignored) {
        }
        return thread;
    }
}
