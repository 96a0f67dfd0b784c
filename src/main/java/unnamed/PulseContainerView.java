package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.widget.FrameLayout;

/**
 * A frame that holds a PulseView over its content and runs the pulse (ViewAnimatorListener kind
 * 3) while it is attached; with animators off the ring stays hidden.
 */
public final class PulseContainerView extends FrameLayout {
    public final PulseView contentView;
    public ValueAnimator animator;

    public PulseContainerView(Context context, int color) {
        super(context);
        this.contentView = new PulseView(context, color);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animator == null && ValueAnimator.areAnimatorsEnabled()) {
            ValueAnimator pulse = ValueAnimator.ofFloat(0.0F, 1.0F);
            pulse.setDuration(1400L);
            pulse.setRepeatCount(ValueAnimator.INFINITE);
            pulse.addUpdateListener(new ViewAnimatorListener(this, 3));
            pulse.start();
            animator = pulse;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        ValueAnimator pulse = animator;
        animator = null;
        if (pulse != null) {
            pulse.cancel();
        }
        super.onDetachedFromWindow();
    }
}
