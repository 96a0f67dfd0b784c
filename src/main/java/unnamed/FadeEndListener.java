package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Ends a foreground fade: once the animation ends or is cancelled, the snapshot is taken off the
 * view (if it is still the foreground) and its bitmap is recycled.
 */
public final class FadeEndListener extends AnimatorListenerAdapter {
    public final View view;
    public final Drawable foreground;
    public final Bitmap bitmap;
    public boolean done;

    public FadeEndListener(View view, Drawable foreground, Bitmap bitmap) {
        this.view = view;
        this.foreground = foreground;
        this.bitmap = bitmap;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        finish();
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        finish();
    }

    private void finish() {
        if (done) {
            return;
        }
        done = true;
        if (view.getForeground() == foreground) {
            view.setForeground(null);
        }
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
