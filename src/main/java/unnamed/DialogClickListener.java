/*
 * Dialog button handler whose kind picks the action: kind 0 starts a loading operation on the
 * account screen, and any other kind sends the user to the system notification settings for this
 * app. The clicked dialog and the button index are ignored.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.Set;

import org.draranex.app.DraraNexAccountActivity;
import org.draranex.app.DraraNexActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Activity activity;

    /**
     * Kind 0 requires a DraraNexAccountActivity. Any other kind requires a DraraNexActivity,
     * otherwise the cast in onClick throws ClassCastException.
     */
    public DialogClickListener(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Activity activity = this.activity;
        switch (this.kind) {
            case 0:
                DraraNexAccountActivity draraNexAccountActivity = (DraraNexAccountActivity) activity;
                // Builds a new SwitchFunction and AccountDialogTask on each click rather than
                // reusing them.
                DraraNexAccountActivity.runLoadingOperation(draraNexAccountActivity, new SwitchFunction(28), null, null, null, null, new AccountDialogTask(draraNexAccountActivity, 9), 62);
                return;
            default:
                // Open this app's notification settings
                DraraNexActivity draraNexActivity = (DraraNexActivity) activity;
                Set pageNames = DraraNexActivity.PAGE_NAMES;
                // The extra carries this app's package name so the settings screen opens for this
                // app rather than a general list.
                draraNexActivity.startActivity(new Intent("android.settings.APP_NOTIFICATION_SETTINGS").putExtra("android.provider.extra.APP_PACKAGE", draraNexActivity.getPackageName()));
                return;
        }
    }
}
