/*
 * Runs delayed and immediate tasks on one background thread that exits when idle. rescheduleTimer
 * keeps at most one pending timer by cancelling the previous one before scheduling a new
 * StateDispatchTask, and onChanged routes into it; execute queues one-off tasks. Work the executor
 * rejects is dropped without an error.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class DelayedTaskScheduler {
    public final Context context;

    public final NetworkSession taskQueue;
    public final NetworkSession session;
    public NetworkWatcher timerListener;

    public final ScheduledThreadPoolExecutor executor;
    public ScheduledFuture pendingTimer;
    public SchedulerListener listener;

    public DelayedTaskScheduler(final Context context) {
        this.context = context;
        this.taskQueue = new NetworkSession();
        // Both fields refer to the same NetworkSession.
        this.session = this.taskQueue;
        ScheduledThreadPoolExecutor e = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory3(24));
        // Cancelled timers leave the queue at once instead of waiting out their delay.
        e.setRemoveOnCancelPolicy(true);
        e.setKeepAliveTime(30L, TimeUnit.SECONDS);
        // The only thread ends after 30 seconds without work and is recreated on the next task.
        e.allowCoreThreadTimeOut(true);
        this.executor = e;
    }

    public void rescheduleTimer(long delayMs) {
        Future f = this.pendingTimer;
        if (f != null) {
            // cancel(false) lets a run already in progress finish.
            f.cancel(false);
        }
        ScheduledFuture sf = null;
        try {
            // The delay is always 500 ms; delayMs only travels inside the task.
            sf = this.executor.schedule(
                new StateDispatchTask(this, delayMs, 2),
                500L, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException ignored) {
        }
        // On rejection this becomes null, so a later reschedule has no stale future to cancel.
        this.pendingTimer = sf;
    }

    /** A change seen by the watcher with this id: the check runs after the usual delay. */
    public void onChanged(long id) {
        rescheduleTimer(id);
    }

    public void execute(Task task) {
        try {
            this.executor.execute(new RunnableTask(3, task));
        } catch (RejectedExecutionException ignored) {
        }
    }
}
