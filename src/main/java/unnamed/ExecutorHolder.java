package unnamed;

/**
 * Holds what a piece of work runs through: the thread pool of a pending-task queue, or, for a
 * sync candidate, the task that tells whether it is still current (ResourceCallTask kind 19).
 */
public class ExecutorHolder {
    public final Object executor;

    public ExecutorHolder(Object executor) {
        this.executor = executor;
    }
}
