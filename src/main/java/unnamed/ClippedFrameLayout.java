/*
 * A FrameLayout that clips one chosen child to a rounded rectangle while drawing it and draws
 * every other child normally. setClip records the child and bounds and rebuilds the path, and
 * drawChild applies the path only to that child.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.draranex.app.DraraNexTavoloActivity;

public final class ClippedFrameLayout extends FrameLayout {
   public View clippedChild;
   public RectF clipBounds;
   public final Path clipPath;

   public ClippedFrameLayout(DraraNexTavoloActivity activity) {
      super(activity);
      this.clipPath = new Path();
   }

   public final void setClip(LinearLayout child, RectF bounds, float radius) {
      this.clippedChild = child;
      this.clipBounds = bounds;
      Path path = this.clipPath;
      // The path is reset first so that an earlier rounded rectangle does not stay in it; with
      // null bounds it stays empty and drawChild skips clipping.
      path.reset();
      if (bounds != null) {
         path.addRoundRect(bounds, radius, radius, Path.Direction.CW);
      }

      this.invalidate();
   }

   @Override
   public final boolean drawChild(Canvas canvas, View child, long drawingTime) {
      RectF bounds = this.clipBounds;
      if (child == this.clippedChild && bounds != null) {
         // Saving and restoring to this count keeps the clip from reaching siblings drawn
         // afterwards.
         int saveCount = canvas.save();
         canvas.clipPath(this.clipPath);
         boolean drawn = super.drawChild(canvas, child, drawingTime);
         canvas.restoreToCount(saveCount);
         return drawn;
      } else {
         return super.drawChild(canvas, child, drawingTime);
      }
   }
}
