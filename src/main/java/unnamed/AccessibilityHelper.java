/*
 * Static wrappers over Android calls. Two set fixed Italian state descriptions on a
 * GiftRevealView. One sets a biometric builder's allowed authenticators to a fixed value. One
 * applies a bar appearance under a fixed mask.
 */
package unnamed;

import android.hardware.biometrics.BiometricPrompt;
import android.view.WindowInsetsController;

public abstract class AccessibilityHelper {
    public static void setOpeningDescription(GiftRevealView view) {
        view.setStateDescription("Si sta aprendo");
    }

    public static void setAuthenticators(BiometricPrompt.Builder builder) {
        builder.setAllowedAuthenticators(32783);
    }

    public static void setBarsAppearance(WindowInsetsController controller, int appearance) {
        controller.setSystemBarsAppearance(appearance, 24);
    }

    public static void setOpenDescription(GiftRevealView view) {
        view.setStateDescription("Aperto");
    }
}
