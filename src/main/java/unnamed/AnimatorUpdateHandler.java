package unnamed;

import android.animation.ValueAnimator;

/** Animator listener by mode. Mode 3 drives the gift panel's pulsing dot. */
public final class AnimatorUpdateHandler implements ValueAnimator.AnimatorUpdateListener {
    public final Object target;
    public final int mode;

    public AnimatorUpdateHandler(Object target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        GiftPanelView panel = (GiftPanelView) target;
        ((PulseDotView) panel.content).setPhase(animation.getAnimatedFraction());
    }
}
