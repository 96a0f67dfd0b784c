/*
 * Handles gestures for a PageImageView by editing its ZoomPanState. A double tap toggles between
 * zoom 2.4 at the tap point and a reset view. A scroll pans only while the view is zoomed and no
 * pinch is in progress, and a single tap becomes a click. After each double tap, the parent may
 * intercept touches only when the view is unzoomed.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;

public final class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final PageImageView view;

    public ZoomGestureListener(PageImageView view) {
        super();
        this.view = view;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        e.getClass();
        PageImageView target = view;
        ZoomPanState state = target.matrix;
        // A zoomed view resets to scale 1 with zero offsets. Otherwise it zooms by 2.4 around the
        // tap's x and y.
        if (state.isZoomed()) {
            state.scale = 1.0F;
            state.offsetX = 0.0F;
            state.offsetY = 0.0F;
        } else {
            state.zoomBy(2.4F, e.getX(), e.getY());
        }

        ViewParent parent = target.getParent();
        if (parent != null) {
            // isZoomed is read after the change: true blocks parent interception so drags pan the
            // page, and false gives scrolling back to the parent.
            parent.requestDisallowInterceptTouchEvent(state.isZoomed());
        }

        target.invalidate();

        return true;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        e.getClass();
        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        e2.getClass();
        PageImageView target = view;
        ZoomPanState state = target.matrix;
        if (state.isZoomed() && !target.scaleDetector.isInProgress()) {
            // The distances are negated because GestureDetector reports previous minus current
            // position. A finger moving right by 10 gives distanceX of -10, so the pan is +10.
            state.panBy(-distanceX, -distanceY);
            target.invalidate();
            return true;
        }

        return false;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        e.getClass();
        view.performClick();
        return true;
    }
}
