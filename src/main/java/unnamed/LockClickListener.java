package unnamed;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import org.draranex.app.DraraNexLockActivity;

/** The lock screen's button: mode 0 opens the security settings, mode 1 asks to unlock again. */
public final class LockClickListener implements View.OnClickListener {
    public final DraraNexLockActivity activity;
    public final int mode;

    public LockClickListener(DraraNexLockActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        if (mode == 0) {
            activity.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
            return;
        }
        activity.showBiometricPrompt();
    }
}
