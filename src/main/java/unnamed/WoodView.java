/*
 * Shows a WoodDrawable as its background, with a radius-based outline and a small elevation. While
 * attached, it drives an endlessly repeating 11-second animation from 0 to 1 into a listener. The
 * animator is created on attach and cancelled and dropped on detach.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.LinearInterpolator;

public final class WoodView extends View {
   public final WoodDrawable wood;
   public ValueAnimator animator;

   public WoodView(float radius, Context context, boolean alternate) {
      super(context);
      this.wood = new WoodDrawable(radius, context, alternate);
      this.setBackground(this.wood);
      // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, so accessibility services do not report this view.
      this.setImportantForAccessibility(2);
      this.setOutlineProvider(new RadiusOutlineProvider(radius, this, 1));
      // An elevation of 3 dp: at density 3.0 this is 9 pixels.
      this.setElevation(3.0F * this.getResources().getDisplayMetrics().density);
   }

   public final WoodDrawable getWood() {
      return this.wood;
   }

   @Override
   public final void onAttachedToWindow() {
      super.onAttachedToWindow();
      // When system animations are off, no animator is made and animator stays null.
      if (ValueAnimator.areAnimatorsEnabled()) {
         ValueAnimator newAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
         newAnimator.setDuration(11000L);
         newAnimator.setRepeatCount(-1);
         newAnimator.setInterpolator(new LinearInterpolator());
         newAnimator.addUpdateListener(new ViewAnimatorListener(this, 6));
         newAnimator.start();
         // Align the cycle with uptime so reattached views continue in phase.
         newAnimator.setCurrentPlayTime(SystemClock.uptimeMillis() % 11000L);
         this.animator = newAnimator;
      }
   }

   @Override
   public final void onDetachedFromWindow() {
      ValueAnimator current = this.animator;
      if (current != null) {
         current.cancel();
      }

      this.animator = null;
      super.onDetachedFromWindow();
   }
}
