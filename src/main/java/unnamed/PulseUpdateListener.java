package unnamed;

import android.animation.ValueAnimator;

/**
 * Feeds an avatar animation's value into the view: mode 0 the endless highlight pulse of the
 * local person's avatar, mode 1 the expanding ring after a bounce. The view is redrawn each frame.
 */
public final class PulseUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final InitialAvatarView view;
    public final int mode;

    public PulseUpdateListener(InitialAvatarView view, int mode) {
        this.view = view;
        this.mode = mode;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        float value = (Float) animator.getAnimatedValue();
        if (this.mode == 0) {
            this.view.highlight = value;
        } else {
            this.view.pulse = value;
        }
        this.view.invalidate();
    }
}
