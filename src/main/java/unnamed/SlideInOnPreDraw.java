/*
 * Slides a layout up from below once it has been measured, timed so the slide begins at the uptime
 * moment given by showAt.
 */
package unnamed;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

public final class SlideInOnPreDraw implements ViewTreeObserver.OnPreDrawListener {
    public final long showAt;
    public final LinearLayout view;

    public SlideInOnPreDraw(final LinearLayout view, final long showAt) {
        this.view = view;
        this.showAt = showAt;
    }

    @Override
    public final boolean onPreDraw() {
        final View view = this.view;
        // Removes itself first so that the animation starts only on the first pre-draw.
        view.getViewTreeObserver().removeOnPreDrawListener((ViewTreeObserver.OnPreDrawListener) this);
        // The height is known only after layout; a 200 px layout starts 260 px below its resting
        // place.
        view.setTranslationY(view.getHeight() * 1.3f);
        view.setVisibility(View.VISIBLE);
        final ViewPropertyAnimator animate = view.animate();
        animate.translationY(0.0f);
        // If showAt has already passed, the delay is clamped to 0; the slide then runs for 640 ms.
        final long n = this.showAt - SystemClock.uptimeMillis();
        animate.setStartDelay(n >= 0L ? n : 0L).setDuration(640L).setInterpolator(ViewAnimations.SETTLE_INTERPOLATOR).start();
        return true;
    }
}
