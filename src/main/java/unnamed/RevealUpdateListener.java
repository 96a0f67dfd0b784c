package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

/** Uncovers a chat bubble's text left to right as the animator runs from 0 to 1. */
public final class RevealUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final RevealTextView bubble;
    public final View owner;
    public final int mode;

    public RevealUpdateListener(RevealTextView bubble, View owner, int mode) {
        this.bubble = bubble;
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        bubble.setReveal(((Number) animation.getAnimatedValue()).floatValue());
    }
}
