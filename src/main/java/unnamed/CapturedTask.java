package unnamed;

import android.view.HapticFeedbackConstants;
import android.view.View;

import java.util.ArrayList;

import org.draranex.app.DraraNexAccountActivity;

/**
 * Button action of the account screen, chosen by mode: 5 deals the word cards again ("Rivedile"),
 * 6 runs the button's task. Like RowClick, a tap does nothing while an operation runs or the
 * private UI is not admitted.
 */
public final class CapturedTask implements Action2 {
    public final DraraNexAccountActivity activity;
    public final Object target;
    public final int mode;

    public CapturedTask(DraraNexAccountActivity activity, Object target, int mode) {
        this.activity = activity;
        this.target = target;
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object value) {
        if (activity.busy || !activity.privateUiAdmitted()) {
            return Unit.INSTANCE;
        }
        if (value instanceof View) {
            ((View) value).performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
        }
        if (mode == 5) {
            DraraNexAccountActivity.animateWordCards(activity, (ArrayList) target);
            return Unit.INSTANCE;
        }
        ((Task) target).invoke();
        return Unit.INSTANCE;
    }
}
