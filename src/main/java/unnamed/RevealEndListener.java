package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.widget.ImageView;

import org.draranex.app.DraraNexTavoloActivity;

/**
 * Ends the screen reveal: the clip comes off the frame, the snapshot of the old screen leaves it,
 * and the snapshot's bitmap is recycled, in that order so nothing draws a recycled bitmap.
 */
public final class RevealEndListener extends AnimatorListenerAdapter {
    public final ClippedFrameLayout frame;
    public final DraraNexTavoloActivity activity;
    public final ImageView snapshot;
    public final Bitmap bitmap;

    public RevealEndListener(ClippedFrameLayout frame, DraraNexTavoloActivity activity, ImageView snapshot, Bitmap bitmap) {
        this.frame = frame;
        this.activity = activity;
        this.snapshot = snapshot;
        this.bitmap = bitmap;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        frame.setClip(null, null, 0.0F);
        frame.removeView(snapshot);
        bitmap.recycle();
    }
}
