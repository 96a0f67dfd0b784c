/*
 * One cancel listener serves several dialogs. The kind fixed at construction decides what target
 * is cast to and which state is cleared when the dialog is cancelled.
 */
package unnamed;

import android.content.DialogInterface;

import org.draranex.app.DraraNexRelaysActivity;

public final class DialogCancelHandler
implements DialogInterface.OnCancelListener {
    public final int kind;
    public final Object target;

    public DialogCancelHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        Object target = this.target;
        switch (this.kind) {
            // Any kind other than 0 or 1 treats target as a RegexPattern and clears its pattern.
            default: {
                ((RegexPattern)target).pattern = null;
                return;
            }
            case 1: {
                DialogController controller = (DialogController)target;
                controller.dialog = null;
                controller.dismissed = true;
                return;
            }
            // Kind 0 falls through to the activity branch below. Any open handle is closed and the
            // reference is always dropped, so a second cancel finds nothing to close.
            case 0: 
        }
        DraraNexRelaysActivity activity = (DraraNexRelaysActivity)target;
        CloseableHandle handle = activity.activeHandle;
        if (handle != null) {
            handle.close();
        }
        activity.activeHandle = null;
    }
}
