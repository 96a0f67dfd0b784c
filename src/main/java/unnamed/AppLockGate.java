/*
 * Decides whether the app is locked and, if so, sends the user to the lock activity. isLocked
 * computes a bypass from manifest metadata once, caches it in bypassCache, and otherwise reads
 * lockState.active under that object's monitor; requireUnlocked wraps it for activities.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.draranex.app.DraraNexLockActivity;

public abstract class AppLockGate {

    public static final OutputSink lockState = new OutputSink(1);

    public static volatile Boolean bypassCache;

    /**
     * Returns false after starting the lock activity. The launch is skipped when the caller
     * already is that activity, so it does not relaunch itself, and SINGLE_TOP avoids stacking a
     * copy.
     */
    public static boolean requireUnlocked(Activity activity) {
        if (!isLocked(activity)) {
            return true;
        }
        if (!(activity instanceof DraraNexLockActivity)) {
            activity.startActivity(new Intent(activity, DraraNexLockActivity.class)

                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
        }
        return false;
    }

    public static boolean isLocked(Context context) {
        try {
            boolean bypass;
            Boolean boolObj = bypassCache;
            if (boolObj != null) {
                bypass = boolObj;
            } else {
                ApplicationInfo meta = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
                // Bypass needs a package name other than the listed one and the metadata flag set
                // to true; no metadata means no bypass.
                bypass = !Objects2.areEqual(context.getPackageName(), "org.draranex.app.alpha4") &&
                    meta.metaData != null && meta.metaData.getBoolean(
                        "org.draranex.app.QUALIFICATION_LOCK_BYPASS", false);
                bypassCache = bypass;
            }
            // Returns true only when bypass is off and lockState is inactive; every other case
            // returns false.
            if (!bypass) {
                boolean active;
                synchronized (lockState) {
                    active = lockState.active;
                }
                if (!active) {
                    return true;
                }
            }
            return false;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions such as NameNotFoundException without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
