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
    default AutoCloseable schedule(long delay, Task task) {
        OneShot shot = new OneShot(task);
        shot.handle = scheduleRepeating(delay, shot);
        if (shot.ran.get()) {
            try {
                shot.handle.close();
            } catch (Exception ignored) {
                // The timer is already gone.
            }
        }
        return shot;
    }

    /**
     * A task run at most once on a repeating timer, which it closes after its run; closing it first
     * cancels the run.
     */
    final class OneShot implements Task, AutoCloseable {
        public final Task task;
        public final java.util.concurrent.atomic.AtomicBoolean ran = new java.util.concurrent.atomic.AtomicBoolean();
        public volatile AutoCloseable handle;

        public OneShot(Task task) {
            this.task = task;
        }

        @Override
        public Object invoke() {
            if (!ran.compareAndSet(false, true)) {
                return Unit.INSTANCE;
            }
            try {
                return task.invoke();
            } finally {
                AutoCloseable own = handle;
                if (own != null) {
                    try {
                        own.close();
                    } catch (Exception ignored) {
                        // The timer is already gone.
                    }
                }
            }
        }

        @Override
        public void close() throws Exception {
            ran.set(true);
            handle.close();
        }
    }
}
