package unnamed;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Fades a snapshot drawn as a view's foreground: each animated int (255 down to 0) becomes the
 * drawable's alpha, and the view is redrawn.
 */
public final class ForegroundFadeUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final Drawable drawable;
    public final View view;
    public final int mode;

    public ForegroundFadeUpdater(Drawable drawable, View view, int mode) {
        this.drawable = drawable;
        this.view = view;
        this.mode = mode;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        drawable.setAlpha(((Number) animation.getAnimatedValue()).intValue());
        view.invalidate();
    }
}
