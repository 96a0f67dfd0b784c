/*
 * Listener that moves, rotates, scales and fades an ImageView on each animation frame, reading the
 * animator's Float value as progress split at 0.5. Each half interpolates from a midpoint pose
 * with its own progress.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.widget.ImageView;

public final class RevealAnimator implements ValueAnimator.AnimatorUpdateListener {
    public final ImageView view;
    public final float translateX;
    public final float translateY;
    public final float height;
    public final float ratio;
    public final float baseRotation;
    public final float rotationAmount;
    public final float startScale;
    public final float endScale;

    public RevealAnimator(ImageView view, float translateX, float translateY, float height, float ratio, float baseRotation, float rotationAmount, float startScale, float endScale) {
        this.view = view;
        this.translateX = translateX;
        this.translateY = translateY;
        this.height = height;
        this.ratio = ratio;
        this.baseRotation = baseRotation;
        this.rotationAmount = rotationAmount;
        this.startScale = startScale;
        this.endScale = endScale;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        Object animatedValue = animator.getAnimatedValue();
        float fraction = ((Float) animatedValue).floatValue();
        // The animation runs in two halves, each with its own 0..1 progress
        boolean done = fraction < 0.5F;
        // Example: fraction 0.25 gives first-half progress 0.5; fraction 0.75 gives second-half
        // progress 0.5.
        float value = !done ? (fraction - 0.5F) / 0.5F : fraction / 0.5F;
        // X reaches half of translateX at the midpoint and the full translateX at the end.
        this.view.setTranslationX(done ? ViewAnimations.lerp(value, 0.0F, this.translateX * 0.5F) : ViewAnimations.lerp(value, this.translateX * 0.5F, this.translateX));
        // Y passes through height times ratio plus half of translateY at the midpoint, then
        // settles at translateY.
        this.view.setTranslationY(done ? ViewAnimations.lerp(value, 0.0F, this.height * this.ratio + this.translateY * 0.5F) : ViewAnimations.lerp(value, this.height * this.ratio + 0.5F * this.translateY, this.translateY));
        // Rotation reaches rotationAmount at the midpoint and 1.6 times it at the end, always on
        // top of baseRotation.
        this.view.setRotation(this.baseRotation + (done ? ViewAnimations.lerp(value, 0.0F, this.rotationAmount) : ViewAnimations.lerp(value, this.rotationAmount, 1.6F * this.rotationAmount)));
        // Scale runs from startScale to 0.8 at the midpoint, then to endScale, and is applied
        // equally on both axes.
        float scale = done ? ViewAnimations.lerp(value, this.startScale, 0.8F) : ViewAnimations.lerp(value, 0.8F, this.endScale);
        this.view.setScaleX(scale);
        this.view.setScaleY(scale);
        // Fully opaque through the first half, then fades linearly to zero; for example, alpha is
        // 0.5 at fraction 0.75.
        this.view.setAlpha(done ? 1.0F : 1.0F - value);
    }
}
