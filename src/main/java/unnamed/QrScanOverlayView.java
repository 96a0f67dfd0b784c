/*
 * Draws a QR viewfinder overlay: four corner brackets in the theme's warning colour and a
 * translucent gradient band clipped to the square. When system animators are enabled, an animator
 * runs from attach to detach, repeating indefinitely on a three-second ease-in-out cycle. progress
 * starts at -1, which keeps the band hidden, and onDraw shows the band only for non-negative
 * values.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

import java.util.List;

import org.draranex.app.DraraNexQrActivity;

public final class QrScanOverlayView extends View {
   public ValueAnimator animator;
   public final int color;
   public final Paint strokePaint;
   public final Paint fillPaint;
   public float progress;

   public QrScanOverlayView(DraraNexQrActivity activity) {
      super(activity);
      // Masks uiMode with UI_MODE_NIGHT_MASK (48) and compares the result with UI_MODE_NIGHT_YES
      // (32).
      boolean darkMode = (activity.getResources().getConfiguration().uiMode & 48) == 32;
      this.color = (new ThemeColors(darkMode)).warningColor;
      // Flag 1 is ANTI_ALIAS_FLAG; the stroke is 3dp wide with round caps.
      Paint paint = new Paint(1);
      paint.setColor(this.color);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(this.getResources().getDisplayMetrics().density * 3.0F);
      paint.setStrokeCap(Paint.Cap.ROUND);
      this.strokePaint = paint;
      this.fillPaint = new Paint();
      this.progress = -1.0F;
      // Value 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, which keeps this decorative view out of
      // accessibility services.
      this.setImportantForAccessibility(2);
   }

   @Override
   public final void onAttachedToWindow() {
      super.onAttachedToWindow();
      if (ValueAnimator.areAnimatorsEnabled()) {
         ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
         animator.setDuration(3000L);
         // A repeat count of -1 is ValueAnimator.INFINITE.
         animator.setRepeatCount(-1);
         animator.setInterpolator(ViewAnimations.EASE_IN_OUT_INTERPOLATOR);
         animator.addUpdateListener(new ViewAnimatorListener(this, 1));
         animator.start();
         this.animator = animator;
      }

   }

   @Override
   public final void onDetachedFromWindow() {
      ValueAnimator animator = this.animator;
      if (animator != null) {
         animator.cancel();
      }

      super.onDetachedFromWindow();
   }

   @Override
   public final void onDraw(Canvas canvas) {
      Float[] edgesX = new Float[2];
      // Centred square at 85% of the shorter side. For example, a 1000x2000 view gives size 850,
      // left 75, top 575 and corner arms 85 long.
      float size = (float)Math.min(this.getWidth(), this.getHeight()) * 0.85F;
      float left = ((float)this.getWidth() - size) / 2.0F;
      float top = ((float)this.getHeight() - size) / 2.0F;
      float cornerLength = 0.1F * size;
      edgesX[0] = left;
      float right = left + size;
      edgesX[1] = right;

      // Draws the four corner brackets of the viewfinder.
      for(Number edgeX : (List<Number>) ListExtensions.r1(edgesX)) {
         float x = edgeX.floatValue();

         for(Number edgeY : (List<Number>) ListExtensions.r1(new Float[]{top, top + size})) {
            float y = edgeY.floatValue();
            // Each arm points inward: the left edge draws rightward, the right edge leftward, and
            // likewise for top and bottom.
            float endX = x + (x == left ? cornerLength : -cornerLength);
            Paint paint = this.strokePaint;
            canvas.drawLine(x, y, endX, y, paint);
            canvas.drawLine(x, y, x, y + (y == top ? cornerLength : -cornerLength), paint);
         }
      }

      // Draws the moving scan band, clipped to the viewfinder.
      if (this.progress >= 0.0F) {
         float bandHeight = 56.0F * this.getResources().getDisplayMetrics().density;
         // At progress 0 the band sits just above the square (bandTop = top - bandHeight), and at
         // progress 1 it starts at top + size, just below. The band therefore sweeps fully in and
         // out.
         float bandTop = (size + bandHeight) * this.progress + (top - bandHeight);
         float bandBottom = bandTop + bandHeight;
         // Transparent at both ends with a 77/255 (about 30%) alpha peak in the middle.
         int[] colors = new int[]{0, Color.argb(77, Color.red(this.color), Color.green(this.color), Color.blue(this.color)), 0};
         float[] positions = new float[]{0.0F, 0.5F, 1.0F};
         Shader.TileMode mode = Shader.TileMode.CLAMP;
         LinearGradient gradient = new LinearGradient(0.0F, bandTop, 0.0F, bandBottom, colors, positions, mode);
         Paint paint = this.fillPaint;
         paint.setShader(gradient);
         // Save and restore confine the clip to this band draw.
         canvas.save();
         canvas.clipRect(left, top, right, size + top);
         canvas.drawRect(left, bandTop, right, bandBottom, paint);
         canvas.restore();
      }

   }
}
