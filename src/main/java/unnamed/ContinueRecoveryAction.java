package unnamed;

import android.content.DialogInterface;

import org.draranex.app.DraraNexAccountActivity;

/** "Continua" on the saved-on dialog of a recovery file: the recovery goes on with this file. */
public final class ContinueRecoveryAction implements DialogInterface.OnClickListener {
    public final DraraNexAccountActivity activity;
    public final ImportSession file;
    public final String name;

    public ContinueRecoveryAction(DraraNexAccountActivity activity, ImportSession file, String name) {
        this.activity = activity;
        this.file = file;
        this.name = name;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DraraNexAccountActivity.recoverAccount(this.activity, this.file, this.name);
    }
}
