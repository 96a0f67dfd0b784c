/*
 * Thin static wrappers over platform calls added in API level 33. Five methods register a back
 * callback on a dispatcher, all at priority 0, and two turn off the recents screenshot for the
 * account and relays activities. Callers must reach them only on API 33 or later, where
 * OnBackInvokedDispatcher and setRecentsScreenshotEnabled exist.
 */
package unnamed;

import android.window.OnBackInvokedDispatcher;

import org.draranex.app.DraraNexAccountActivity;
import org.draranex.app.DraraNexRelaysActivity;

public abstract class WindowCompat {

    public static void registerFirstBackCallback(OnBackInvokedDispatcher onBackInvokedDispatcher, BackDispatcher backDispatcher) {
        // Priority 0 is PRIORITY_DEFAULT; among callbacks of equal priority the most recently
        // registered one receives the back event.
        onBackInvokedDispatcher.registerOnBackInvokedCallback(0, backDispatcher);
    }

    public static void disableAccountRecentsScreenshot(DraraNexAccountActivity draraNexAccountActivity) {
        // With the screenshot off, recents shows a placeholder instead of this activity's content.
        draraNexAccountActivity.setRecentsScreenshotEnabled(false);
    }

    public static void disableRelaysRecentsScreenshot(DraraNexRelaysActivity draraNexRelaysActivity) {
        draraNexRelaysActivity.setRecentsScreenshotEnabled(false);
    }

    public static void registerSecondBackCallback(OnBackInvokedDispatcher onBackInvokedDispatcher, BackDispatcher backDispatcher) {
        // Identical to the first registration method, priority 0 included.
        onBackInvokedDispatcher.registerOnBackInvokedCallback(0, backDispatcher);
    }

    public static void registerThirdBackCallback(OnBackInvokedDispatcher onBackInvokedDispatcher, BackDispatcher backDispatcher) {
        onBackInvokedDispatcher.registerOnBackInvokedCallback(0, backDispatcher);
    }

    public static void registerFourthBackCallback(OnBackInvokedDispatcher onBackInvokedDispatcher, BackDispatcher backDispatcher) {
        onBackInvokedDispatcher.registerOnBackInvokedCallback(0, backDispatcher);
    }

    public static void registerFifthBackCallback(OnBackInvokedDispatcher onBackInvokedDispatcher, BackDispatcher backDispatcher) {
        onBackInvokedDispatcher.registerOnBackInvokedCallback(0, backDispatcher);
    }
}
