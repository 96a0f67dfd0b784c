/*
 * Clears or tears down what a screen tracks for a dialog once that dialog is dismissed, with the
 * branch chosen by the kind passed to the constructor. Every branch first checks by identity that
 * the dismissed dialog is still the one the screen or scope holds. So dismissing an older dialog
 * that was already replaced leaves the newer one's state alone. The check runs against payload in
 * the account and recovery branches, and against the DialogInterface itself for the scope branch.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.draranex.app.DraraNexAccountActivity;
import org.draranex.app.DraraNexRecoveryActivity;

public final class DismissListener implements DialogInterface.OnDismissListener {
   public final int kind;
   public final Activity owner;
   public final Object payload;

   public DismissListener(Activity owner, Object payload, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.payload = payload;
   }

   /**
    * kind sets the concrete types of owner and payload: 0 and 1 expect DraraNexAccountActivity,
    * 3 a Session3 payload, any other value DraraNexRecoveryActivity. A mismatch fails with ClassCastException.
    */
   @Override
   public final void onDismiss(DialogInterface dialogInterface) {
      switch (this.kind) {
         case 0: {
            DraraNexAccountActivity activity = (DraraNexAccountActivity)this.owner;
            RegexPattern holder = (RegexPattern)this.payload;
            AlertDialog active = activity.digitalCopyDialog;
            Object dialog = holder.pattern;
            // The dialog is read through a holder that may not be set yet. If the helper returns
            // instead of throwing, the throw null still stops the method before the comparison.
            if (dialog == null) {
               Objects2.throwUninitializedProperty("dialog");
               throw null;
            }
            // Only clear the field while it still points at this dialog, so a copy dialog opened
            // since stays tracked.
            if (active == (AlertDialog)dialog) {
               activity.digitalCopyDialog = null;
            }
            break;
         }
         case 1: {
            DraraNexAccountActivity activity = (DraraNexAccountActivity)this.owner;
            AlertDialog dialog = (AlertDialog)this.payload;
            // The pending copy is cancelled only when the confirmation dialog being dismissed is
            // still the current one.
            if (activity.confirmDialog == dialog) {
               activity.cancelPendingCopy();
            }
            break;
         }
         case 3: {
            // The sheet of a table screen's scope was dismissed: the scope closes with it.
            Session3 scope = (Session3) this.payload;
            if (scope.dialog == dialogInterface) {
               scope.close();
            }
            break;
         }
         default: {
            DraraNexRecoveryActivity activity = (DraraNexRecoveryActivity)this.owner;
            ScrollableDialog dialog = (ScrollableDialog)this.payload;
            // The layout, snapshot and key are dropped in the same step as the dialog, so none of
            // them outlives the dialog reference.
            if (activity.dialog == dialog) {
               activity.dialog = null;
               activity.detailsLayout = null;
               activity.lastSnapshot = null;
               activity.lastKey = null;
            }
         }
      }

   }
}
