package unnamed;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The scheduler of a connection (mode 2): tasks run on the connection's executor, repeating ones
 * on a shared daemon timer that hands each run to that executor.
 */
public final class DisposableScheduler implements TaskScheduler {
    private static final java.util.concurrent.ScheduledExecutorService TIMER =
            java.util.concurrent.Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, "connection-timer");
                thread.setDaemon(true);
                return thread;
            });

    public final int mode;
    public final Disposable owner;

    public DisposableScheduler(int mode, Disposable owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void execute(Task task) {
        this.owner.executor.execute(task::invoke);
    }

    @Override
    public AutoCloseable scheduleRepeating(long interval, Task task) {
        ScheduledFuture future = TIMER.scheduleAtFixedRate(() -> execute(task), interval, interval, TimeUnit.MILLISECONDS);
        return () -> future.cancel(false);
    }
}
