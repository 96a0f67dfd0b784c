package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Lets the kit badge float gently up and down, 4dp over 1.8s each way, until the view is detached.
 * With animations off system-wide the badge stays still.
 */
public final class FloatAnimation implements Runnable, View.OnAttachStateChangeListener {
    public final View view;
    public final int kind;
    public ValueAnimator animator;

    public FloatAnimation(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (!ValueAnimator.areAnimatorsEnabled() || !view.isAttachedToWindow()) {
            return;
        }
        float lift = -4.0F * view.getResources().getDisplayMetrics().density;
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, lift);
        animator.setDuration(1800L);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new ViewAnimatorListener(view, 7));
        // The loop ends with the view, so it never outlives the screen.
        this.animator = animator;
        view.addOnAttachStateChangeListener(this);
        animator.start();
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        animator.cancel();
        v.removeOnAttachStateChangeListener(this);
    }
}
