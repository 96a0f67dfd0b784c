package unnamed;

import android.view.ViewTreeObserver;

import org.draranex.app.DraraNexTavoloActivity;

/**
 * Single-shot pre-draw listener: detaches itself, then scrolls the activity's content to the
 * saved vertical offset.
 */
public final class ScrollRestoreListener implements ViewTreeObserver.OnPreDrawListener {
    public final DraraNexTavoloActivity activity;
    public final int scrollY;

    public ScrollRestoreListener(DraraNexTavoloActivity activity, int scrollY) {
        this.activity = activity;
        this.scrollY = scrollY;
    }

    @Override
    public boolean onPreDraw() {
        // Detach before scrolling so this runs on the first pre-draw only.
        activity.contentScroll.getViewTreeObserver().removeOnPreDrawListener(this);
        activity.contentScroll.scrollTo(0, scrollY);
        // Returning true lets the current frame draw, already at the restored offset.
        return true;
    }
}
