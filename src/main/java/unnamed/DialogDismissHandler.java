package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import org.draranex.app.DraraNexTavoloActivity;

/**
 * Forgets a dialog once it is dismissed. Mode 0 clears the Tavolo screen's current dialog (and
 * the table it was about) if it is still that one. Mode 1 detaches the relay chooser from its
 * layout and clears the references that tracked it.
 */
public final class DialogDismissHandler implements DialogInterface.OnDismissListener {
    public final int mode;
    public final Activity activity;
    public final AlertDialog dialog;
    public final View layout;
    public final View.OnAttachStateChangeListener attachListener;
    public final RegexPattern dialogRef;
    public final RegexPattern shownRef;

    public DialogDismissHandler(DraraNexTavoloActivity activity, AlertDialog dialog, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
        this.layout = null;
        this.attachListener = null;
        this.dialogRef = null;
        this.shownRef = null;
    }

    public DialogDismissHandler(View layout, View.OnAttachStateChangeListener attachListener, RegexPattern dialogRef,
            RegexPattern shownRef, Activity activity) {
        this.mode = 1;
        this.activity = activity;
        this.dialog = null;
        this.layout = layout;
        this.attachListener = attachListener;
        this.dialogRef = dialogRef;
        this.shownRef = shownRef;
    }

    @Override
    public final void onDismiss(DialogInterface dismissed) {
        if (mode == 0) {
            DraraNexTavoloActivity tavolo = (DraraNexTavoloActivity) activity;
            if (tavolo.dialog == dialog) {
                tavolo.dialog = null;
                tavolo.contactSource = null;
            }
            return;
        }
        layout.removeOnAttachStateChangeListener(attachListener);
        if (dialogRef.pattern == dismissed) {
            dialogRef.pattern = null;
        }
        shownRef.pattern = null;
    }
}
