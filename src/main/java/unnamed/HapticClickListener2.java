/*
 * Runs a callback on click, with the behaviour chosen by a kind fixed at construction. Kinds 0 to
 * 3 reject a null view, perform haptic feedback with constant 6 and then run the callback. Any
 * other kind runs the callback only, with no feedback and no null check on the view.
 */
package unnamed;

import android.view.View;

import org.draranex.app.DraraNexMeetingActivity;
import org.draranex.app.DraraNexRecoveryActivity;
import org.draranex.app.DraraNexTavoloActivity;

public final class HapticClickListener2 implements View.OnClickListener {
    public final int actionKind;
    public final Task callback;

    public HapticClickListener2(int actionKind, Task callback) {
        this.actionKind = actionKind;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        // Cases 0 to 3 differ only in which activity constant they read.
        switch (actionKind) {
            case 0: {
                int zero = DraraNexMeetingActivity.ZERO;
                view.getClass();
                view.performHapticFeedback(6);
                callback.run();
                return;
            }
            case 1: {
                int zero = DraraNexMeetingActivity.ZERO;
                view.getClass();
                view.performHapticFeedback(6);
                callback.run();
                return;
            }
            case 2: {
                int defaultCode = DraraNexRecoveryActivity.DEFAULT_CODE;
                view.getClass();
                view.performHapticFeedback(6);
                callback.run();
                return;
            }
            case 3: {
                int defaultZero = DraraNexTavoloActivity.DEFAULT_ZERO;
                view.getClass();
                view.performHapticFeedback(6);
                callback.run();
                return;
            }
            default:
                callback.run();
                return;
        }
    }
}
