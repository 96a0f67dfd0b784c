/*
 * Tracks zoom and pan for content centered in a view. The scale stays between 1 and 4, and each
 * offset stays within half of how far the scaled content exceeds the view on that axis. Every
 * successful panBy or zoomBy ends by re-clamping the offsets.
 */
package unnamed;

public final class ZoomPanState {
   public float scale;
   public float offsetX;
   public float offsetY;
   public float viewWidth;
   public float viewHeight;
   public float contentWidth;
   public float contentHeight;

   public final void clampOffsets() {
      // For content 1000 wide at scale 2 in an 800-wide view, maxX = (2000 - 800) / 2 = 600.
      // Content no wider than the view gets 0, which pins it centered.
      float maxX = Math.max(0.0F, (this.contentWidth * this.scale - this.viewWidth) / 2.0F);
      float maxY = Math.max(0.0F, (this.contentHeight * this.scale - this.viewHeight) / 2.0F);
      this.offsetX = FieldElement.clamp(this.offsetX, -maxX, maxX);
      this.offsetY = FieldElement.clamp(this.offsetY, -maxY, maxY);
   }

   public final boolean isZoomed() {
      // The small tolerance makes any scale within 0.001 of 1 count as not zoomed.
      return this.scale > 1.001F;
   }

   public final void panBy(float dx, float dy) {
      // Non-finite deltas are ignored, so they can never reach the stored offsets.
      if (!Float.isNaN(dx) && !Float.isInfinite(dx) && !Float.isNaN(dy) && !Float.isInfinite(dy)) {
         this.offsetX += dx;
         this.offsetY += dy;
         this.clampOffsets();
      }
   }

   public final void zoomBy(float factor, float focusX, float focusY) {
      if (!Float.isNaN(factor) && !Float.isInfinite(factor) && !(factor <= 0.0F) && !Float.isNaN(focusX) && !Float.isInfinite(focusX) && !Float.isNaN(focusY) && !Float.isInfinite(focusY)) {
         float newScale = FieldElement.clamp(this.scale * factor, 1.0F, 4.0F);
         // Computed from the clamped scale, so at the 4x limit the ratio is 1 and the offsets stay
         // put.
         float ratio = newScale / this.scale;
         // Keep the focus point fixed while scaling.
         this.offsetX = focusX - this.viewWidth / 2.0F - (focusX - this.viewWidth / 2.0F - this.offsetX) * ratio;
         this.offsetY = focusY - this.viewHeight / 2.0F - (focusY - this.viewHeight / 2.0F - this.offsetY) * ratio;
         this.scale = newScale;
         this.clampOffsets();
      }
   }
}
