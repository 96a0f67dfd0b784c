package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The buttons of the background alerts dialog: modes 0 and 1 turn the alerts off, mode 2 turns
 * them on, first asking Android for the notification permission when it is missing.
 */
public final class NotificationToggleListener implements DialogInterface.OnClickListener {
    public static final int PERMISSION_REQUEST = 4104;
    public final Activity activity;
    public final NotificationController controller;
    public final int mode;

    public NotificationToggleListener(Activity activity, NotificationController controller, int mode) {
        this.activity = activity;
        this.controller = controller;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (mode != 2) {
            controller.refreshAsync();
            return;
        }
        if (Build.VERSION.SDK_INT >= 33
                && activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // After the user allows it, pressing Attiva again turns the alerts on.
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST);
            return;
        }
        controller.enable();
    }
}
