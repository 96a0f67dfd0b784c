package unnamed;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * A single soft pulse of the account avatar: up to 108% and back. Skipped when animations are off
 * system-wide or the view is gone. Kind 1 is the pulse's way back to full size.
 */
public final class AvatarPulse implements Runnable {
    public final View view;
    public final int kind;

    public AvatarPulse(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            view.animate().scaleX(1.0F).scaleY(1.0F).setDuration(260L).setInterpolator(new DecelerateInterpolator()).start();
            return;
        }
        if (!ValueAnimator.areAnimatorsEnabled() || !view.isAttachedToWindow()) {
            return;
        }
        view.animate().scaleX(1.08F).scaleY(1.08F).setDuration(180L)
                .withEndAction(new AvatarPulse(view, 1))
                .start();
    }
}
