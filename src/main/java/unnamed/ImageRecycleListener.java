/*
 * Cleans up after a temporary image's animation. When the animation ends, the transition is
 * applied to the activity's header layout, the image view is removed from the root frame and its
 * bitmap is recycled.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.draranex.app.DraraNexTavoloActivity;

public final class ImageRecycleListener extends AnimatorListenerAdapter {
    public final LayoutEffect transition;
    public final DraraNexTavoloActivity activity;
    public final ImageView imageView;
    public final Bitmap bitmap;

    public ImageRecycleListener(LayoutEffect transition, DraraNexTavoloActivity activity, ImageView imageView, Bitmap bitmap) {
        this.transition = transition;
        this.activity = activity;
        this.imageView = imageView;
        this.bitmap = bitmap;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        animation.getClass();
        DraraNexTavoloActivity draraNexTavoloActivity = activity;
        LinearLayout linearLayout = draraNexTavoloActivity.headerLayout;
        // A missing header or frame raises a null-parameter error, and none of the cleanup steps
        // after that point run.
        if (linearLayout == null) {
            Objects2.throwNullParameter("root");
            throw null;
        }
        transition.apply(linearLayout, null, 0.0f);
        ViewGroup viewGroup = draraNexTavoloActivity.rootFrame;
        if (viewGroup == null) {
            Objects2.throwNullParameter("frame");
            throw null;
        }
        viewGroup.removeView(imageView);
        // Recycled only after the view is removed, so the bitmap is no longer shown when it is
        // released.
        bitmap.recycle();
    }
}
