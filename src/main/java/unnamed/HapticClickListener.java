package unnamed;

import android.view.HapticFeedbackConstants;
import android.view.View;

import org.draranex.app.DraraNexActivity;

public final class HapticClickListener implements View.OnClickListener {
    public final int mode;
    public final DraraNexActivity activity;
    public final Task callback;

    public HapticClickListener(DraraNexActivity activity, Task callback, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Clicks while the activity is busy are dropped with no haptic feedback. Otherwise, feedback
     * fires before the callback runs.
     */
    @Override
    public final void onClick(View view) {
        // Every mode reacts the same way.
        if (!activity.busy) {
            view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
            this.callback.run();
        }
    }
}
