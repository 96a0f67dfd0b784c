/*
 * An animator update listener with two uses chosen by mode. Mode 0 moves a ClippedFrameLayout's
 * clip rectangle between two Rects against the activity root, along with a float running from
 * dp(22) to dp(40). Mode 1 blends fill, ring and text colours and the ring width between two
 * RingStyles on an InitialAvatarView. Both cast the animated value to Float, so the animator must
 * animate floats. The generic slots are cast by mode, so the constructor arguments must match the
 * chosen mode.
 */
package unnamed;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.LinearLayout;

import org.draranex.app.DraraNexTavoloActivity;

public final class ViewAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    /**
     * 0 selects the clip animation; every other value takes the avatar branch.
     */
    public final int mode;
    public final View view;
    public final Object extra;
    public final Object from;
    public final Object to;

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int mode = this.mode;
        Object to = this.to;
        Object from = this.from;
        Object extra = this.extra;
        View view = this.view;
        switch (mode) {
            case 0:
                ClippedFrameLayout clippedFrameLayout = (ClippedFrameLayout) view;
                DraraNexTavoloActivity draraNexTavoloActivity = (DraraNexTavoloActivity) extra;
                Rect fromRect = (Rect) from;
                Rect toRect = (Rect) to;
                Object animatedValue = valueAnimator.getAnimatedValue();
                float floatValue = ((Float) animatedValue).floatValue();
                LinearLayout linearLayout = draraNexTavoloActivity.root;
                if (linearLayout != null) {
                    int left = fromRect.left;
                    // Each edge is from + (to - from) * t: a left edge going 0 to 100 at t = 0.25
                    // gives 25.
                    float f = ((toRect.left - left) * floatValue) + left;
                    int top = fromRect.top;
                    float f2 = ((toRect.top - top) * floatValue) + top;
                    int right = fromRect.right;
                    float f3 = ((toRect.right - right) * floatValue) + right;
                    int bottom = fromRect.bottom;
                    // The third argument is dp(22) at t = 0 and dp(40) at t = 1, and exactly
                    // halfway between them at t = 0.5.
                    clippedFrameLayout.setClip(linearLayout, new RectF(f, f2, f3, ((toRect.bottom - bottom) * floatValue) + bottom), draraNexTavoloActivity.dp(22) + (floatValue * (draraNexTavoloActivity.dp(40) - draraNexTavoloActivity.dp(22))));
                    return;
                }
                // A root that was never assigned reaches throwUninitialized with "root" instead of
                // drawing.
                Objects2.throwUninitialized("root");
                throw null;
            default:
                InitialAvatarView initialAvatarView = (InitialAvatarView) view;
                ArgbEvaluator argbEvaluator = (ArgbEvaluator) extra;
                RingStyle ringStyle = (RingStyle) from;
                RingStyle ringStyle2 = (RingStyle) to;
                Object animatedValue2 = valueAnimator.getAnimatedValue();
                float floatValue2 = ((Float) animatedValue2).floatValue();
                // ArgbEvaluator blends each channel, alpha included, separately, so mid-animation
                // colours are per-channel mixes rather than a lerp of the packed int.
                Object evaluate = argbEvaluator.evaluate(floatValue2, Integer.valueOf(ringStyle.fillColor), Integer.valueOf(ringStyle2.fillColor));
                int intValue = ((Integer) evaluate).intValue();
                Object evaluate2 = argbEvaluator.evaluate(floatValue2, Integer.valueOf(ringStyle.ringColor), Integer.valueOf(ringStyle2.ringColor));
                int intValue2 = ((Integer) evaluate2).intValue();
                Object evaluate3 = argbEvaluator.evaluate(floatValue2, Integer.valueOf(ringStyle.textColor), Integer.valueOf(ringStyle2.textColor));
                int intValue3 = ((Integer) evaluate3).intValue();
                float ringWidth = ringStyle.ringWidth;
                initialAvatarView.fillColor = intValue;
                initialAvatarView.strokeColor = intValue2;
                initialAvatarView.textColor = intValue3;
                // The ring width is interpolated linearly, like the rect edges, and written into
                // dashProgress.
                initialAvatarView.dashProgress = ((ringStyle2.ringWidth - ringWidth) * floatValue2) + ringWidth;
                // invalidate schedules a redraw so the new colours and width appear on the next
                // frame.
                initialAvatarView.invalidate();
                return;
        }
    }

    /**
     * The argument order (view, extra, from, to, mode) differs from the field order, so callers
     * must pass by position.
     */
    public ViewAnimationUpdater(View view, Object extra, Object from, Object to, int mode) {
        this.mode = mode;
        this.view = view;
        this.extra = extra;
        this.from = from;
        this.to = to;
    }
}
