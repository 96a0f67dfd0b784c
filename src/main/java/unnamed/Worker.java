package unnamed;

/**
 * Runnable whose mode picks the job: 10 runs a task with its event executor recorded as the
 * current thread's executor, and drops the thread's thread-local values when the task ends on a
 * thread that is to be discarded.
 */
public final class Worker implements Runnable {
    /** The event executor the running task belongs to. */
    public static final ThreadLocal<EventExecutor> CURRENT = new ThreadLocal<>();

    public final int mode;
    public final EventExecutor executor;
    public final Runnable task;
    public final boolean cleanup;

    public Worker(int mode, EventExecutor executor, Runnable task, boolean cleanup) {
        this.mode = mode;
        this.executor = executor;
        this.task = task;
        this.cleanup = cleanup;
    }

    @Override
    public final void run() {
        EventExecutor previous = CURRENT.get();
        CURRENT.set(this.executor);
        try {
            this.task.run();
        } finally {
            CURRENT.set(previous);
            if (this.cleanup) {
                ThreadLocalVariable.removeCurrentThreadValues();
            }
        }
    }
}
