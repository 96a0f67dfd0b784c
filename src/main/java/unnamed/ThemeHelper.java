/*
 * Reads the theme choice stored under "theme" in the "draranex_appearance" preferences and applies
 * it. applyNightMode hands it to UiModeManager as the application night mode. themedContext, below
 * API 31, wraps a context in a configuration that forces the matching uiMode. An unknown ordinal
 * is logged; applyNightMode then does nothing and themedContext returns null.
 */
package unnamed;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;

import java.util.WeakHashMap;

public abstract class ThemeHelper {
    public static boolean initialized;
    public static final WeakHashMap themeCache = new WeakHashMap();

    public static void applyNightMode(Context circleId, ThemeSettings surro) {
        int mode;
        // Ordinals 0, 1 and 2 become UiModeManager's MODE_NIGHT_AUTO, MODE_NIGHT_NO and
        // MODE_NIGHT_YES values.
        switch (surro.ordinal()) {
            case 0: {
                mode = 0;
                break;
            }
            case 1: {
                mode = 1;
                break;
            }
            case 2: {
                mode = 2;
                break;
            }
            default: {
                Log.unexpected();
                return;
            }
        }
        Object uiModeManager = circleId.getSystemService(UiModeManager.class);
        ((UiModeManager)uiModeManager).setApplicationNightMode(mode);
    }

    /**
     * Returns the first ThemeSettings whose value equals the stored string. A missing or unknown
     * value falls back to SYSTEM.
     */
    public static ThemeSettings loadTheme(Context circleId) {
        SharedPreferences prefs = circleId.getSharedPreferences("draranex_appearance", 0);
        String stored = prefs.getString("theme", null);
        ImmutableEnumList values = ThemeSettings.VALUES;
        ArrayIterator iterator = new ArrayIterator(0, values);
        ThemeSettings found = null;
        while (iterator.hasNext()) {
            ThemeSettings candidate = (ThemeSettings) iterator.next();
            if (candidate.value.equals(stored)) {
                found = candidate;
                break;
            }
        }
        if (found == null) {
            return ThemeSettings.SYSTEM;
        }
        return found;
    }

    public static Context themedContext(Context circleId) {
        // From API 31 the context comes back unchanged; only lower levels get a forced
        // configuration.
        if (Build.VERSION.SDK_INT >= 31) return circleId;
        int uiMode;
        switch (loadTheme(circleId).ordinal()) {
            case 0: {
                // Ordinal 0 keeps the context as it is.
                return circleId;
            }
            case 1: {
                // 16 and 32 are Configuration.UI_MODE_NIGHT_NO and UI_MODE_NIGHT_YES.
                uiMode = 16;
                break;
            }
            case 2: {
                uiMode = 32;
                break;
            }
            default: {
                Log.unexpected();
                return null;
            }
        }
        // The new Configuration sets only uiMode, and createConfigurationContext returns a context
        // whose resources follow it.
        Configuration config = new Configuration();
        config.uiMode = uiMode;
        return circleId.createConfigurationContext(config);
    }
}
