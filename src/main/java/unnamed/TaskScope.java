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
        final Supplier done = (mask & 1) != 0 ? null : onDone;
        final Future[] self = new Future[1];
        FutureTask task = new FutureTask(() -> {
            try {
                return block.invoke();
            } finally {
                if (done != null) {
                    done.invoke();
                }
                if (self[0] != null) {
                    scope.jobs.remove(self[0]);
                }
            }
        });
        self[0] = task;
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
}
