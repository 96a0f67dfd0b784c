/*
 * Click listener that gives haptic feedback and runs a Task when the account activity is not busy.
 * The action code selects a switch branch, but code 0 and every other code run the same steps.
 */
package unnamed;

import android.view.View;

import org.draranex.app.DraraNexAccountActivity;

public final class ActivityClickListener2 implements View.OnClickListener {
    public final int action;
    public final DraraNexAccountActivity activity;
    public final Task callback;

    public ActivityClickListener2(DraraNexAccountActivity activity, Task callback, int action) {
        this.action = action;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void onClick(View it) {
        int action = this.action;
        Task callback = this.callback;
        DraraNexAccountActivity activity = this.activity;
        switch (action) {
            case 0:
                // Taps that arrive while activity.busy is set are dropped, with no feedback and no
                // callback.
                if (!activity.busy) {
                    it.getClass();
                    it.performHapticFeedback(6);
                    callback.invoke();
                }
                return;
            default:
                if (!activity.busy) {
                    it.getClass();
                    it.performHapticFeedback(6);
                    callback.invoke();
                }
        }
    }
}
