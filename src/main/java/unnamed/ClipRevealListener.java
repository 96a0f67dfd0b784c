/*
 * Clips a view horizontally as an animation runs: each frame sets its clip bounds to a rectangle
 * from the left edge, as tall as the stored height and as wide as the stored width scaled by the
 * animated value.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.View;

public final class ClipRevealListener implements ValueAnimator.AnimatorUpdateListener {
    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        valueAnimator.getClass();
        // The animated value must be a Float; for example, width 200 at value 0.25 gives 50, and
        // the int cast truncates.
        int clipWidth = (int) (this.width * ((Float) valueAnimator.getAnimatedValue()).floatValue());
        int i = this.height;
        Rect rect = new Rect(0, 0, clipWidth, i);
        this.view.setClipBounds(rect);
    }

    public ClipRevealListener(int width, int height, View view) {
        this.view = view;
        this.width = width;
        this.height = height;
    }

    public final View view;
    public final int width;
    public final int height;
}
