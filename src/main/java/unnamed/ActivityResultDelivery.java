/*
 * Carries a task's result back to a DraraNexActivity in two hops, chosen by mode. The task
 * constructor sets mode 0: run computes the value, wrapping any throwable in a Failure, and posts
 * a new mode-1 delivery through runOnUiThread. The result constructor sets mode 1: run passes the
 * activity's current scope, a ProgressCompletionTask and a ResultFallback of value and onSuccess
 * to the activity's resultRunner.
 */
package unnamed;

import java.util.Set;

import org.draranex.app.DraraNexActivity;

public final class ActivityResultDelivery implements Runnable {
    /**
     * 0 from the task constructor, 1 from the result constructor; any value other than 0 takes the
     * default branch.
     */
    public final int mode;
    public final DraraNexActivity activity;
    public final Transform onError;
    public final Transform onSuccess;
    /**
     * The Task in mode 0; in mode 1, the computed value or a Failure.
     */
    public final Object payload;
    public final int requestCode;

    public ActivityResultDelivery(DraraNexActivity activity, int requestCode, Object payload, Transform onSuccess, Transform onError) {
        this.mode = 1;
        this.activity = activity;
        this.requestCode = requestCode;
        this.payload = payload;
        this.onSuccess = onSuccess;
        this.onError = onError;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                // Runs the task off the UI thread, then delivers its result on the UI thread
                Task task = (Task) this.payload;
                Set pageNames = DraraNexActivity.PAGE_NAMES;
                Object value;
                try {
                    value = task.call();
                } catch (Throwable th) {
                    // Catching Throwable means errors as well as exceptions reach the UI thread as
                    // a Failure value instead of escaping this thread.
                    value = new Failure(th);
                }
                DraraNexActivity activity = this.activity;
                activity.runOnUiThread(new ActivityResultDelivery(activity, this.requestCode, value, this.onSuccess, this.onError));
                return;
            }
            default: {
                DraraNexActivity activity = this.activity;
                Object value = this.payload;
                Transform onSuccess = this.onSuccess;
                activity.resultRunner.runGuarded(activity.currentScope(), new ProgressCompletionTask(activity, this.requestCode, value, onSuccess, this.onError), new ResultFallback(value, onSuccess, 2));
                return;
            }
        }
    }

    public ActivityResultDelivery(Task task, DraraNexActivity activity, int requestCode, Transform onSuccess, Transform onError) {
        this.mode = 0;
        this.payload = task;
        this.activity = activity;
        this.requestCode = requestCode;
        this.onSuccess = onSuccess;
        this.onError = onError;
    }
}
