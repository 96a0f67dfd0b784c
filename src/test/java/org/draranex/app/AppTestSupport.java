package org.draranex.app;

import android.app.Activity;
import android.app.KeyguardManager;
import android.hardware.biometrics.BiometricPrompt;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import unnamed.LockPromptCallback;

/**
 * Plays the device's part for tests: a phone with a secure screen lock whose owner passes the
 * app's unlock prompt. The app's own lock screen and gate run unchanged.
 */
final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Starts the lock screen as the launcher does and answers its prompt as the device would. */
    static void unlock() {
        KeyguardManager keyguard = RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class);
        Shadows.shadowOf(keyguard).setIsDeviceSecure(true);
        DraraNexLockActivity lock = Robolectric.buildActivity(DraraNexLockActivity.class).setup().get();
        BiometricPrompt.AuthenticationResult result = ReflectionHelpers.callConstructor(
                BiometricPrompt.AuthenticationResult.class,
                ClassParameter.from(BiometricPrompt.CryptoObject.class, null),
                ClassParameter.from(int.class, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC));
        new LockPromptCallback(lock).onAuthenticationSucceeded(result);
        idle();
    }

    /** The app is locked again, as after a restart of its process (the lock state is static). */
    static void relock() {
        synchronized (unnamed.AppLockGate.lockState) {
            unnamed.AppLockGate.lockState.active = false;
        }
    }

    /**
     * What a camera reads from the side x side QR code at [top] of [qr]: the app's own decoder on
     * its luminance or, when that finds no code, on the code turned round a quarter at a time, as a
     * phone held another way sees it.
     */
    static String camera(android.graphics.Bitmap qr, int top, int side) {
        int[] pixels = new int[side * side];
        qr.getPixels(pixels, 0, side, 0, top, side, side);
        byte[] frame = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            frame[i] = (byte) (pixels[i] & 0xFF);
        }
        String read = unnamed.Objects2.decode(frame, side, side);
        for (int turn = 1; turn < 4 && read == null; turn++) {
            byte[] turned = new byte[frame.length];
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    turned[x * side + side - 1 - y] = frame[y * side + x];
                }
            }
            frame = turned;
            read = unnamed.Objects2.decode(frame, side, side);
        }
        return read;
    }

    /** Runs the main looper and lets background work post its results. */
    static void idle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The visible texts under [view], one per line. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        LauncherScreen.collect(view, out);
        return out.toString();
    }

    static String screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The first visible view under [view] that shows [text]; null when none does. */
    static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
