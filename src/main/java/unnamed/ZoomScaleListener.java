/*
 * Forwards pinch gestures to a PageImageView. At gesture start it stops the parent from
 * intercepting touches, and each scale step zooms the view's matrix around the focus point and
 * redraws.
 */
package unnamed;

import android.view.ScaleGestureDetector;
import android.view.ViewParent;

public final class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final PageImageView view;

    public ZoomScaleListener(PageImageView view) {
        this.view = view;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        detector.getClass();
        PageImageView view = this.view;
        // The factor is relative to the previous scale event, so successive calls compound the
        // zoom.
        view.matrix.zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        view.invalidate();
        // Returning true tells the detector the event was handled, so the next factor is measured
        // from this event.
        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        detector.getClass();
        // Without this, a scrolling parent could take over the touch stream mid-pinch.
        ViewParent parent = this.view.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }
}
