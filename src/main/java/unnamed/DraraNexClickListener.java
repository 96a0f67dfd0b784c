/*
 * One listener class serves several buttons, chosen by kind: kinds 0 and 1 go to the compose page,
 * kind 2 goes back, and any other kind opens the recovery activity.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import java.util.Set;

import org.draranex.app.DraraNexActivity;
import org.draranex.app.DraraNexRecoveryActivity;

/** Click handlers for the buttons of {@link DraraNexActivity}. */
public final class DraraNexClickListener implements View.OnClickListener {
    /**
     * Any value other than 0, 1 or 2 falls into the recovery-button branch.
     */
    public final int kind;
    public final DraraNexActivity activity;

    public DraraNexClickListener(DraraNexActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                // A click is ignored while the activity is busy; kind 2 skips this check, so going
                // back works even while busy.
                if (activity.busy) {
                    return;
                }
                v.performHapticFeedback(6);

                activity.navigate("compose");
                return;

            case 1:
                if (activity.busy) {
                    return;
                }

                // Kind 1 differs from kind 0 only in giving no haptic feedback.
                activity.navigate("compose");
                return;

            case 2:
                Set<String> PAGE_NAMES = DraraNexActivity.PAGE_NAMES;
                activity.navigateBack();
                return;

            default:
                if (activity.busy) {
                    return;
                }
                v.performHapticFeedback(6);

                Intent intent = new Intent(activity, DraraNexRecoveryActivity.class);
                activity.startActivity(intent);
        }
    }
}
