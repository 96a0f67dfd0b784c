package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import org.draranex.app.DraraNexTavoloActivity;

/**
 * Drives a reveal from the animator's 0..1 progress. For a chat bubble the text is uncovered
 * left to right; for the screen reveal the frame's clip grows from the tapped view's rectangle
 * to the whole screen while its corners straighten out.
 */
public final class RevealUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public static final int CORNER_DP = 22;
    public final Object target;
    public final Object owner;
    public final Rect from;
    public final Rect to;
    public final int mode;

    public RevealUpdateListener(RevealTextView bubble, View owner, int mode) {
        this.target = bubble;
        this.owner = owner;
        this.from = null;
        this.to = null;
        this.mode = mode;
    }

    public RevealUpdateListener(ClippedFrameLayout frame, DraraNexTavoloActivity activity, Rect from, Rect to, int mode) {
        this.target = frame;
        this.owner = activity;
        this.from = from;
        this.to = to;
        this.mode = mode;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float t = ((Number) animation.getAnimatedValue()).floatValue();
        if (target instanceof RevealTextView) {
            ((RevealTextView) target).setReveal(t);
            return;
        }
        DraraNexTavoloActivity activity = (DraraNexTavoloActivity) owner;
        RectF bounds = new RectF(
                from.left + (to.left - from.left) * t,
                from.top + (to.top - from.top) * t,
                from.right + (to.right - from.right) * t,
                from.bottom + (to.bottom - from.bottom) * t);
        ((ClippedFrameLayout) target).setClip(activity.root, bounds, activity.dp(CORNER_DP) * (1.0F - t));
    }
}
