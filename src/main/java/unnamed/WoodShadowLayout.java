/*
 * Vertical LinearLayout that paints a WoodDrawable background, rounds its outline with radius and
 * casts a 3dp shadow. While attached, it runs an endless 11-second linear animator whose updates
 * go to a ViewAnimatorListener with mode 5.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.SystemClock;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

public final class WoodShadowLayout extends LinearLayout {
    public final WoodDrawable wood;
    public ValueAnimator animator;

    public final WoodDrawable getWood() {
        return wood;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // With animators disabled, no animator is created here.
        if (!ValueAnimator.areAnimatorsEnabled()) {
            return;
        }
        final ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(11000);
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        anim.addUpdateListener(
                new ViewAnimatorListener(
                        this,
                        5
                )
        );
        anim.start();
        // Sets the start phase from uptime, so the cycle follows the clock rather than restarting
        // at attach; uptime 25000 ms starts the cycle 3000 ms in.
        anim.setCurrentPlayTime(SystemClock.uptimeMillis() % 11000);
        this.animator = anim;
    }

    @Override
    public final void onDetachedFromWindow() {
        final ValueAnimator anim = this.animator;
        if (anim != null) anim.cancel();
        // Cleared after cancel, so each attach builds a new animator.
        this.animator = null;
        super.onDetachedFromWindow();
    }

    public WoodShadowLayout(Activity activity, float radius) {
        super(activity);
        this.wood = new WoodDrawable(
                radius,
                activity,
                false
        );
        setOrientation(VERTICAL);
        setBackground(this.wood);
        setClipChildren(false);
        setClipToPadding(false);
        setOutlineProvider(new RadiusOutlineProvider(
                radius,
                this,
                0
        ));
        // Elevation is 3dp converted to pixels; density 2 gives 6.
        float dp = getResources().getDisplayMetrics().density;
        setElevation(3f * dp);
    }

}
