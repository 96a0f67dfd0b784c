package unnamed;

public interface TaskScheduler {

    /**
     * scheduleRepeating takes the interval first and returns an AutoCloseable handle to the
     * caller.
     */
    AutoCloseable scheduleRepeating(long interval, Task task);

    void execute(Task task);

    /** Runs task once, as soon as the scheduler can. */
    default void post(Task task) {
        execute(task);
    }

    /**
     * Runs task once after delay ms, on the repeating timer closed after its first run; closing the
     * returned handle before then cancels it.
     */
    default AutoCloseable schedule(long delay, final Task task) {
        final java.util.concurrent.atomic.AtomicBoolean ran = new java.util.concurrent.atomic.AtomicBoolean();
        final AutoCloseable[] handle = new AutoCloseable[1];
        handle[0] = scheduleRepeating(delay, new Task() {
            @Override
            public Object invoke() {
                if (!ran.compareAndSet(false, true)) {
                    return Unit.INSTANCE;
                }
                try {
                    return task.invoke();
                } finally {
                    AutoCloseable own = handle[0];
                    if (own != null) {
                        try {
                            own.close();
                        } catch (Exception ignored) {
                            // The timer is already gone.
                        }
                    }
                }
            }
        });
        return new AutoCloseable() {
            @Override
            public void close() throws Exception {
                ran.set(true);
                handle[0].close();
            }
        };
    }
}
