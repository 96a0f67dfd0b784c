package unnamed;

import org.draranex.app.DraraNexAccountActivity;

/**
 * The parked delivery of an account load, run once the account screen may show private content.
 * A result for a destroyed screen or an older request is only disposed; a failure runs the
 * failure step and shows the failure message; any other result goes to onSuccess.
 */
public final class PendingAction2 implements Task {
    public final Object result;
    public final DraraNexAccountActivity activity;
    public final long requestTime;
    public final Transform dispose;
    public final Transform onSuccess;
    public final RegexPattern box;
    public final Task onFailure;
    public final String failureMessage;
    public final ValuePair loaded;

    public PendingAction2(Object result, DraraNexAccountActivity activity, long requestTime, Transform dispose, Transform onSuccess,
            RegexPattern box, Task onFailure, String failureMessage, ValuePair loaded) {
        this.result = result;
        this.activity = activity;
        this.requestTime = requestTime;
        this.dispose = dispose;
        this.onSuccess = onSuccess;
        this.box = box;
        this.onFailure = onFailure;
        this.failureMessage = failureMessage;
        this.loaded = loaded;
    }

    @Override
    public Object invoke() {
        // Delivered at most once: the box no longer offers this action.
        if (this.box.pattern == this) {
            this.box.pattern = null;
        }
        DraraNexAccountActivity activity = this.activity;
        Object result = this.result;
        if (activity.isDestroyed() || this.requestTime != activity.generation) {
            if (result != null && !(result instanceof FailedResult)) {
                this.dispose.invoke(result);
            }
            return Unit.INSTANCE;
        }
        if (result instanceof FailedResult) {
            if (this.onFailure != null) {
                this.onFailure.invoke();
            }
            if (this.failureMessage != null) {
                activity.showError(this.failureMessage);
            }
        } else if (result != null) {
            this.onSuccess.invoke(result);
        }
        return Unit.INSTANCE;
    }
}
