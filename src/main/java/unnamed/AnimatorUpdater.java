/*
 * Routes animator frames to one of three views, picking the effect from kind. Kind 0 writes the
 * animated value into one alpha slot of a CodeComparisonView, and kind 1 scales a view's height
 * and alpha together. Any other kind writes into one scale slot of a LoadingDotsView. Every kind
 * expects the animator to produce Float values.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public final class AnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final View target;
    public final int index;

    /**
     * Arguments come in the order index, kind, view. For kind 1 the index is the full target
     * height in pixels, not a slot position.
     */
    public AnimatorUpdater(int index, int kind, View view) {
        this.kind = kind;
        this.target = view;
        this.index = index;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        int kind = this.kind;
        int index = this.index;
        View view = this.target;
        switch (kind) {
            // Only one array slot changes, so the view must be invalidated for onDraw to pick up
            // the new alpha.
            case 0:
                float[] alphas = ((CodeComparisonView) view).alphas;
                Object animatedValue = animator.getAnimatedValue();
                alphas[index] = ((Float) animatedValue).floatValue();
                view.invalidate();
                return;
            // The height is the fraction times the full height: an index of 200 and an animated
            // value of 0.5 give 100 pixels and alpha 0.5. Setting the params again triggers a new
            // layout.
            case 1:
                Object animatedHeight = animator.getAnimatedValue();
                float floatValue = ((Float) animatedHeight).floatValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = (int) (((float) index) * floatValue);
                view.setLayoutParams(layoutParams);
                view.setAlpha(floatValue);
                return;
            // Every kind other than 0 and 1 lands here, so the view must be a LoadingDotsView or
            // the cast fails.
            default:
                float[] dotScales = ((LoadingDotsView) view).dotScales;
                Object animatedScale = animator.getAnimatedValue();
                dotScales[index] = ((Float) animatedScale).floatValue();
                view.invalidate();
                return;
        }
    }
}
