/*
 * Reads an object's bytes from a PrivateVault after a token check on the activity. apply receives
 * the vault as its input and returns whatever readObjectBytes gives for the stored action; the
 * mode field picks a switch branch, and every branch runs the same steps.
 */
package unnamed;

import java.util.Set;

import org.draranex.app.DraraNexActivity;

public final class BitmapRequest implements Transform {
   public final int mode;
   public final DraraNexActivity activity;
   public final int item;
   public final ImageSource2 action;

   public BitmapRequest(int item, int mode, ImageSource2 action, DraraNexActivity activity) {
      super();
      this.mode = mode;
      this.activity = activity;
      this.item = item;
      this.action = action;
   }

   @Override
   public final Object apply(Object input) {
      // The input must be a PrivateVault; any other type fails here with ClassCastException.
      PrivateVault store = (PrivateVault)input;
      switch (this.mode) {
         case 0: {
            Set entries = DraraNexActivity.PAGE_NAMES;
            store.getClass();
            // The read only happens if checkToken for item returns normally.
            this.activity.checkToken(this.item);
            return store.readObjectBytes(this.action);
         }
         case 1: {
            Set entries = DraraNexActivity.PAGE_NAMES;
            store.getClass();
            this.activity.checkToken(this.item);
            return store.readObjectBytes(this.action);
         }
         default: {
            Set entries = DraraNexActivity.PAGE_NAMES;
            store.getClass();
            this.activity.checkToken(this.item);
            return store.readObjectBytes(this.action);
         }
      }
   }
}
