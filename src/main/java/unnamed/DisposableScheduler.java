package unnamed;

import java.util.concurrent.TimeUnit;

/**
 * The scheduler of a connection (mode 2): tasks run on the connection's executor, repeating ones
 * on the shared task timer (TaskScheduler2), which hands each run to that executor.
 */
public final class DisposableScheduler implements TaskScheduler {
    public final int mode;
    public final Disposable owner;

    public DisposableScheduler(int mode, Disposable owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void execute(Task task) {
        this.owner.executor.execute(new ActionRunnable(9, task));
    }

    @Override
    public AutoCloseable scheduleRepeating(long interval, Task task) {
        return new ScheduledHandle(TaskScheduler2.executor.scheduleAtFixedRate(
                new ActionRunnable(8, this, task), interval, interval, TimeUnit.MILLISECONDS), 1);
    }
}
