package unnamed;

import android.content.DialogInterface;

import org.draranex.app.DraraNexAccountActivity;

/**
 * A button of the recovery file dialogs. Mode 3, "Scegli un altro file": this file is not used;
 * its import session is closed and dropped, as after a failed import, and the screen is shown
 * again so that the words and another file can be given.
 */
public final class RecoveryDialogAction implements DialogInterface.OnClickListener {
    public final DraraNexAccountActivity activity;
    public final ImportSession file;
    public final int mode;

    public RecoveryDialogAction(DraraNexAccountActivity activity, ImportSession file, int mode) {
        this.activity = activity;
        this.file = file;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        new ImportRetry(this.activity, this.file, 0).invoke();
        this.activity.render();
    }
}
