package unnamed;

import android.view.WindowInsetsController;

/**
 * Window helpers for screens built in code.
 */
public final class ViewUtils2 {
    private ViewUtils2() {
    }

    /**
     * Sets the light status and navigation bar flags (8 and 16) to exactly those in appearance, so
     * 24 gives dark bar icons and 0 light ones.
     */
    public static void setBarsAppearance(WindowInsetsController controller, int appearance) {
        controller.setSystemBarsAppearance(appearance, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }
}
