package unnamed;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * A scope that background work is launched in and that can be cancelled as a whole, as a screen
 * or service does when it goes away. Jobs run on the scope's executor; cancel interrupts the ones
 * still running and refuses new ones.
 */
public final class TaskScope implements AutoCloseable {
    public final Executor executor;
    public final Set<Future> jobs = ConcurrentHashMap.newKeySet();
    public volatile boolean cancelled;

    public TaskScope(Executor executor) {
        this.executor = executor;
    }

    public final boolean isActive() {
        return !this.cancelled;
    }

    /**
     * Runs block on the scope's executor and returns its future. Bit 1 of mask drops onDone (the
     * usual default); otherwise onDone runs after block, whether it succeeded or failed. start is
     * unused (always immediate). A cancelled scope returns an already cancelled future.
     */
    public static Future launch(TaskScope scope, Supplier onDone, Object start, final Supplier block, int mask) {
        Job job = new Job(scope, block, (mask & 1) != 0 ? null : onDone);
        FutureTask task = new FutureTask(job);
        job.self = task;
        if (scope.cancelled) {
            task.cancel(false);
            return task;
        }
        scope.jobs.add(task);
        try {
            scope.executor.execute(task);
        } catch (RuntimeException e) {
            scope.jobs.remove(task);
            task.cancel(false);
            throw e;
        }
        return task;
    }

    /** Cancels every job still pending or running; later launches are refused. */
    public final void cancel() {
        this.cancelled = true;
        for (Future job : new ArrayList<>(this.jobs)) {
            job.cancel(true);
        }
        this.jobs.clear();
    }

    @Override
    public final void close() {
        cancel();
    }

    /** One launched job: block, then onDone, whether block succeeded or failed; then it leaves the scope. */
    public static final class Job implements java.util.concurrent.Callable {
        public final TaskScope scope;
        public final Supplier block;
        public final Supplier done;
        public volatile Future self;

        public Job(TaskScope scope, Supplier block, Supplier done) {
            this.scope = scope;
            this.block = block;
            this.done = done;
        }

        @Override
        public Object call() {
            try {
                return block.invoke();
            } finally {
                if (done != null) {
                    done.invoke();
                }
                if (self != null) {
                    scope.jobs.remove(self);
                }
            }
        }
    }
}
