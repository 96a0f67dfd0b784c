/*
 * Drives a dialog's background dim from a running ValueAnimator: each frame's animated value
 * becomes the window's dim amount, but only while the dialog, its scroll view and the hosting
 * activity are all still live.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.Window;
import android.widget.ScrollView;

public final class DimUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final ScrollableDialog dialog;
    public final ScrollView scrollView;
    public final Activity activity;

    public DimUpdateListener(ScrollableDialog scrollableDialog, ScrollView scrollView, Activity activity) {
        this.dialog = scrollableDialog;
        this.scrollView = scrollView;
        this.activity = activity;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        ScrollableDialog scrollableDialog = this.dialog;
        // A frame that comes after dismissal, after the scroll view is detached or after the
        // activity is destroyed is dropped, so the window is only touched while all three
        // conditions hold.
        if (scrollableDialog.isShowing() && this.scrollView.isAttachedToWindow() && !this.activity.isDestroyed()) {
            Window window = scrollableDialog.getWindow();
            if (window != null) {
                Object animatedValue = valueAnimator.getAnimatedValue();
                // The animator must produce Float values, for example from ValueAnimator.ofFloat;
                // any other value type fails this cast.
                window.setDimAmount((Float) animatedValue);
            }
        }
    }
}
