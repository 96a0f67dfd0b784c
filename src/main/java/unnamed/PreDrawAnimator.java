/*
 * One-shot pre-draw listener that plays an entrance animation on a view. On the first pre-draw it
 * unregisters itself, asks the activity for the view's position in its frame, and computes start
 * offsets either from a given origin point or from the view's index. One ObjectAnimator then
 * drives translation, rotation, scale and alpha through keyframes back to rest, with a start delay
 * that grows with the index so views enter one after another.
 */
package unnamed;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.PathInterpolator;

import java.util.Arrays;

import org.draranex.app.DraraNexTavoloActivity;

public final class PreDrawAnimator implements ViewTreeObserver.OnPreDrawListener {
    public final View view;
    public final DraraNexTavoloActivity activity;
    public final float[] origin;
    public final int index;

    public PreDrawAnimator(View view, DraraNexTavoloActivity draraNexTavoloActivity, float[] origin, int index) {
        this.view = view;
        this.activity = draraNexTavoloActivity;
        this.origin = origin;
        this.index = index;
    }

    @Override
    public final boolean onPreDraw() {
        View view = this.view;
        // Removing itself first makes the animation start once; left registered, every later frame
        // would start a new animator.
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        int defaultZero = DraraNexTavoloActivity.DEFAULT_ZERO;
        DraraNexTavoloActivity draraNexTavoloActivity = this.activity;
        // Used to turn the origin, given in frame coordinates, into a translation relative to
        // where the view now sits.
        float[] positionInFrame = draraNexTavoloActivity.positionInFrame(view);
        int index = this.index;
        float[] origin = this.origin;
        // Start from the given origin, or from an offset derived from the index.
        float startX = origin != null
                ? origin[0] - positionInFrame[0]
                : index % 2 == 0 ? draraNexTavoloActivity.dp(84) : -draraNexTavoloActivity.dp(84);
        // With no origin, views rise from rows of two: index 0 and 1 pass -20 to dp, index
        // 2 and 3 pass -170.
        float startY = origin != null
                ? origin[1] - positionInFrame[1]
                : draraNexTavoloActivity.dp(-20 - index / 2 * 150);
        // One holder per animated property: translation X and Y, rotation, scale X and Y, and
        // alpha.
        PropertyValuesHolder[] holders = new PropertyValuesHolder[6];
        // The view's current rotation is taken as its resting angle, so a rotation set earlier is
        // kept.
        float rotation = view.getRotation();
        PathInterpolator interpolator = ViewAnimations.DECELERATE_INTERPOLATOR;

        // X slides in and reaches 0 at 80% of the run, then holds.
        Keyframe[] keyframesX = ViewAnimations.keyframesOf(
                new ValuePair(0.0f, startX),
                new ValuePair(0.8f, 0.0f),
                new ValuePair(1.0f, 0.0f));
        PropertyValuesHolder holderX = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X,
                Arrays.copyOf(keyframesX, keyframesX.length));

        // Y overshoots to -dp(6) at 80%, then settles back to 0.
        Keyframe[] keyframesY = ViewAnimations.keyframesOf(
                new ValuePair(0.0f, startY),
                new ValuePair(0.8f, -(float) draraNexTavoloActivity.dp(6)),
                new ValuePair(1.0f, 0.0f));
        PropertyValuesHolder holderY = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_Y,
                Arrays.copyOf(keyframesY, keyframesY.length));

        // Starts tilted by (index - 1.5) * 6 degrees from rest: index 0 gives -9, 1 gives -3, 2
        // gives +3, 3 gives +9.
        Keyframe[] keyframesRotation = ViewAnimations.keyframesOf(
                new ValuePair(0.0f, (index - 1.5f) * 6.0f + rotation),
                new ValuePair(0.8f, rotation),
                new ValuePair(1.0f, rotation));
        holders[0] = holderX;
        holders[1] = holderY;
        holders[2] = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                Arrays.copyOf(keyframesRotation, keyframesRotation.length));

        // Both scales grow from 0.6 past full size to 1.02 at 80%, then settle at 1.0.
        Keyframe[] keyframesScaleX = ViewAnimations.keyframesOf(
                new ValuePair(0.0f, 0.6f),
                new ValuePair(0.8f, 1.02f),
                new ValuePair(1.0f, 1.0f));
        holders[3] = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Arrays.copyOf(keyframesScaleX, keyframesScaleX.length));

        Keyframe[] keyframesScaleY = ViewAnimations.keyframesOf(
                new ValuePair(0.0f, 0.6f),
                new ValuePair(0.8f, 1.02f),
                new ValuePair(1.0f, 1.0f));
        holders[4] = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Arrays.copyOf(keyframesScaleY, keyframesScaleY.length));

        // Fades in over the first 30% and stays opaque for the rest.
        Keyframe[] keyframesAlpha = ViewAnimations.keyframesOf(
                new ValuePair(0.0f, 0.0f),
                new ValuePair(0.3f, 1.0f),
                new ValuePair(1.0f, 1.0f));
        holders[5] = PropertyValuesHolder.ofKeyframe(View.ALPHA,
                Arrays.copyOf(keyframesAlpha, keyframesAlpha.length));

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, holders);
        animator.setDuration(820L);
        // 200 ms plus 110 ms per index, e.g. index 3 waits 530 ms.
        animator.setStartDelay(index * 110 + 200L);
        // The interpolator shapes time across the whole keyframe timeline, on top of the keyframe
        // fractions.
        animator.setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR);
        animator.start();
        return true;
    }
}
