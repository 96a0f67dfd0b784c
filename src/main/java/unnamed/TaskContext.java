package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Where a document read runs: executor does the reading, scheduler holds its timeout, callbacks
 * go out on callbackExecutor, and clock gives System.nanoTime-style readings for deadlines.
 */
public final class TaskContext {
    public final Executor executor;
    public final ScheduledThreadPoolExecutor scheduler;
    public final Executor callbackExecutor;
    public final Task clock;

    public TaskContext(Executor executor, ScheduledThreadPoolExecutor scheduler, Executor callbackExecutor, Task clock) {
        this.executor = executor;
        this.scheduler = scheduler;
        this.callbackExecutor = callbackExecutor;
        this.clock = clock;
    }
}
