package unnamed;

import android.view.HapticFeedbackConstants;
import android.view.View;

import org.draranex.app.DraraNexAccountActivity;

/**
 * Click on an account-screen row (kind 0) or link (kind 1): runs onClick only while the private
 * UI is admitted and no operation is running, so a tap during a save or while locked does nothing.
 */
public final class RowClick implements View.OnClickListener {
    public final DraraNexAccountActivity activity;
    public final Task onClick;
    public final int kind;

    public RowClick(DraraNexAccountActivity activity, Task onClick, int kind) {
        this.activity = activity;
        this.onClick = onClick;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (activity.busy || !activity.privateUiAdmitted()) {
            return;
        }
        view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
        onClick.invoke();
    }
}
