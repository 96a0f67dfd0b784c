/*
 * Runnable that gives a button equal start and end padding while keeping its top and bottom
 * padding; relative padding follows layout direction.
 */
package unnamed;

import android.view.View;
import android.widget.Button;

public final class PaddingSetter implements Runnable {
   public final Button button;
   public final int padding;

   public PaddingSetter(Button button, int padding) {
      this.button = button;
      this.padding = padding;
   }

   @Override
   public final void run() {
      View view = this.button;
      view.setPaddingRelative(this.padding, view.getPaddingTop(), this.padding, view.getPaddingBottom());
   }
}
