package unnamed;

import android.app.Activity;

/**
 * Keeps the account screen, with its recovery words, out of the recents thumbnail (API 33+).
 */
public final class RecentsCompat {
    private RecentsCompat() {
    }

    public static void disableRecentsForAccount(Activity activity) {
        activity.setRecentsScreenshotEnabled(false);
    }
}
