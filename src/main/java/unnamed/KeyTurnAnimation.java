package unnamed;

import android.view.HapticFeedbackConstants;
import android.widget.TextView;

import org.draranex.app.DraraNexRecoveryActivity;

/**
 * What happens when the key has turned: once words, file and people are all in place, the heading
 * fades over to "Tutto al suo posto" with a light confirmation tick.
 */
public final class KeyTurnAnimation {
    public final boolean complete;
    public final DraraNexRecoveryActivity activity;
    public final TextView heading;

    public KeyTurnAnimation(boolean complete, DraraNexRecoveryActivity activity, TextView heading) {
        this.complete = complete;
        this.activity = activity;
        this.heading = heading;
    }

    public final void play() {
        if (!complete || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        heading.animate().cancel();
        heading.animate().alpha(0.0F).setDuration(160L).withEndAction(new KeyArtTask(null, this, 2)).start();
        heading.performHapticFeedback(HapticFeedbackConstants.CONFIRM);
    }
}
