package unnamed;

import org.draranex.app.DraraNexAccountActivity;

/**
 * Runs one account-screen operation on its own thread and hands the outcome back to the main
 * thread. A thrown failure becomes a ResultFailure. With a guard, the operation's shared slot
 * says whether the outcome was committed (Boolean); without one, every outcome counts as
 * committed.
 */
public final class OperationRunner implements Runnable {
    public final RefAction guard;
    public final DraraNexAccountActivity activity;
    public final Task task;
    public final long generation;
    public final Transform dispose;
    public final Transform onSuccess;
    public final Task onFailure;
    public final String failureMessage;

    public OperationRunner(RefAction guard, DraraNexAccountActivity activity, Task task, long generation,
            Transform dispose, Transform onSuccess, Task onFailure, String failureMessage) {
        this.guard = guard;
        this.activity = activity;
        this.task = task;
        this.generation = generation;
        this.dispose = dispose;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
        this.failureMessage = failureMessage;
    }

    @Override
    public final void run() {
        Object outcome;
        try {
            outcome = task.invoke();
        } catch (Throwable failure) {
            outcome = new ResultFailure(failure);
        }
        Boolean committed;
        if (guard == null) {
            committed = Boolean.TRUE;
        } else {
            Object slot = guard.invoke();
            committed = slot instanceof Boolean ? (Boolean) slot : Boolean.TRUE;
        }
        activity.runOnUiThread(new ActionRunnable(34, this, new ValuePair(outcome, committed)));
    }

    /** On the main thread: the account screen takes the outcome and whether it was committed. */
    public final void deliver(Object outcome, Boolean committed) {
        DraraNexAccountActivity.deliverResult(activity, generation, outcome, dispose,
                onSuccess, guard != null ? guard.ref : null, onFailure, failureMessage, committed);
    }
}
