package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Holds the tasks submitted before the queue is started (at most two submissions in all) and runs
 * them on the runner's pool once it starts. Tasks submitted after the start run at once. The cancel
 * hooks of a timed operation (ConvertingFunction variant 2) are kept by TimedFuture itself.
 */
public final class PendingTaskQueue {
    public final Object lock = new Object();
    public final ExecutorHolder runner;
    public final List pending = new ArrayList();
    /** Set by start; null while the queue waits. */
    public Object readyState;
    public int submissions;

    public PendingTaskQueue(ExecutorHolder runner) {
        this.runner = runner;
    }

    /** Starts the queue with its ready state and hands the waiting tasks to the pool, in order. */
    public void start(Object state) {
        state.getClass();
        ArrayList waiting;
        synchronized (this.lock) {
            if (this.readyState != null) {
                throw new IllegalStateException("Check failed.");
            }
            this.readyState = state;
            waiting = new ArrayList(this.pending);
            this.pending.clear();
        }
        // As for a direct submission, a rejected task is dropped.
        for (Object task : waiting) {
            try {
                ((ThreadPoolExecutor) this.runner.executor).execute(new RunnableTask(4, (Task) task));
            } catch (RejectedExecutionException ignored) {
            }
        }
    }
}
