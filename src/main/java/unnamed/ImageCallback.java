package unnamed;

/**
 * Tracks one image load for a view: it can be cancelled, finished, or retried later. A retry is
 * posted through scheduler (a Runnable and a delay in ms) and runs only if it is still the pending
 * one, the load was not stopped and condition still holds; unscheduler takes back a posted retry.
 */
public final class ImageCallback {
    public static final int MAX_RETRIES = 3;
    public final BinaryOperation scheduler;
    public final Transform unscheduler;
    public final Task condition;
    public Runnable pending;
    public boolean stopped;
    public int attempts;

    public ImageCallback(BinaryOperation scheduler, Transform unscheduler, Task condition) {
        this.scheduler = scheduler;
        this.unscheduler = unscheduler;
        this.condition = condition;
    }

    /** Posts task to run again after a short delay; false once stopped or out of retries. */
    public final boolean retry(Task task) {
        if (stopped || attempts >= MAX_RETRIES) {
            return false;
        }
        attempts++;
        RegexPattern holder = new RegexPattern();
        Runnable runnable = new DispatchTask2(this, holder, task, 11);
        holder.pattern = runnable;
        pending = runnable;
        // 250 ms, then 500 ms, then 750 ms.
        scheduler.accept(runnable, Long.valueOf(250L * attempts));
        return true;
    }

    /** Stops the load: a pending retry is taken back and no later one runs. */
    public final void cancel() {
        stopped = true;
        Runnable runnable = pending;
        pending = null;
        if (runnable != null) {
            unscheduler.invoke(runnable);
        }
    }

    /** The load is done; nothing is retried after this. */
    public final void finish() {
        cancel();
    }
}
