/*
 * Clears the activity's reference to a dialog when that dialog is dismissed: mode 0 targets the
 * main dialog slot and its contact source, and any other mode targets the confirm dialog slot.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.draranex.app.DraraNexTavoloActivity;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
	public final int mode;
	public final DraraNexTavoloActivity activity;
	public final AlertDialog dialog;

	public DialogDismissListener(DraraNexTavoloActivity activity, AlertDialog dialog, int mode) {
		this.mode = mode;
	    this.activity = activity;
	    this.dialog = dialog;
	}

	@Override
	public final void onDismiss(DialogInterface dialogInterface) {
		int mode = this.mode;
	    AlertDialog dialog = this.dialog;
	    DraraNexTavoloActivity activity = this.activity;

	    switch (mode) {
	        case 0:
	            // The identity check leaves the slot alone if a different dialog has replaced this
	            // one before the dismissal arrived.
	            if (activity.dialog == dialog) {
	                activity.dialog = null;
	                activity.contactSource = null;
	            }
	            break;
	        default:
	            if (activity.confirmDialog == dialog) {
	                activity.confirmDialog = null;
	            }
	            break;
	    }
	}
}
