/*
 * A one-shot pre-draw hook. It removes itself, clips the view to zero width so nothing shows, and
 * then starts a 900 ms reveal animation after a 600 ms delay.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.PathInterpolator;

public final class RevealOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final View view;

    public RevealOnPreDrawListener(View view) {
        this.view = view;
    }

    @Override
    public final boolean onPreDraw() {
        final View view = this.view;
        // Removing the listener first keeps later frames from restarting the animation.
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        // The size is read here because the view has been laid out by pre-draw; ClipRevealListener
        // receives this measured width and height.
        final int width = view.getWidth();
        final int height = view.getHeight();
        view.setClipBounds(new Rect(0, 0, 0, height));
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(900L);
        animator.setStartDelay(600L);
        animator.setInterpolator(new PathInterpolator(0.4f, 0.1f, 0.3f, 1.0f));
        animator.addUpdateListener(new ClipRevealListener(width, height, view));
        animator.addListener(new AnimationEndHandler(1, view));
        animator.start();
        // Returning true lets this frame draw, already under the zero-width clip.
        return true;
    }
}
