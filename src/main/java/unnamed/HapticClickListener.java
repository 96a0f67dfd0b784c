/*
 * Turns a tap into haptic feedback followed by a call, and does nothing while the activity's busy
 * flag is set. Modes 1 and 2 pass the tapped view to a Transform; any other mode runs a
 * no-argument Task. Each constructor fills only one of the two, leaving the other null.
 */
package unnamed;

import android.view.HapticFeedbackConstants;
import android.view.View;

import org.draranex.app.DraraNexActivity;

public final class HapticClickListener implements View.OnClickListener {
    public final int mode;
    public final DraraNexActivity activity;
    public final Task callback;
    public final Transform action;

    public HapticClickListener(DraraNexActivity activity, Task callback, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.callback = callback;
        this.action = null;
    }

    /** Modes 1 and 2 hand the tapped view to action; mode 2 ignores taps when action is null. */
    public HapticClickListener(DraraNexActivity activity, Transform action, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.callback = null;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 1:
            case 2:
                // The busy flag is read on every tap, so a tap made while busy is dropped, not
                // queued.
                if (activity.busy || (this.mode == 2 && this.action == null)) {
                    return;
                }
                // Feedback is given only after the checks pass, and always before the action runs.
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                this.action.invoke(view);
                return;
            default:
                break;
        }
        // Every other mode reacts the same way.
        if (!activity.busy) {
            view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
            this.callback.run();
        }
    }
}
