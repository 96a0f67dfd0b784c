/*
 * Gives a view a rounded-rectangle outline inset 4dp on every side with a 2dp corner radius, both
 * scaled by density. For example, density 2 yields an 8px inset and 4px radius.
 */
package unnamed;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class RoundedOutlineProvider extends ViewOutlineProvider {
   @Override
   public final void getOutline(View view, Outline outline) {
      int inset = (int)(view.getResources().getDisplayMetrics().density * 4.0F);
      outline.setRoundRect(inset, inset, view.getWidth() - inset, view.getHeight() - inset, 2.0F * view.getResources().getDisplayMetrics().density);
   }
}
