/*
 * Handles the outcome of a biometric prompt for the lock screen activity, and either outcome
 * clears the activity's cancellationSignal. On success it marks the shared lock gate active and
 * drops its pending prompt, refreshes the account authority when the application's state is above
 * zero, then either finishes the activity at once when animators are disabled or plays an unlock
 * animation. In that animation the shackle lifts and tilts, the centre column fades and the left
 * and right panels slide apart, with the right panel's end action carrying on via
 * ActionRunnable(3, activity).
 */
package unnamed;

import android.animation.ValueAnimator;
import android.app.Application;
import android.hardware.biometrics.BiometricPrompt;
import android.view.View;
import android.view.ViewPropertyAnimator;

import org.draranex.app.DraraNexApplication;
import org.draranex.app.DraraNexLockActivity;

public final class LockPromptCallback extends BiometricPrompt.AuthenticationCallback {
    public final DraraNexLockActivity activity;

    public LockPromptCallback(DraraNexLockActivity lockActivity) {
        this.activity = lockActivity;
    }

    @Override
    public final void onAuthenticationError(int i, CharSequence charSequence) {
        // getClass() only enforces a non-null message; the error code is unused and the activity
        // stays open.
        charSequence.getClass();
        this.activity.cancellationSignal = null;
    }

    @Override
    public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult authenticationResult) {
        authenticationResult.getClass();
        DraraNexLockActivity lockActivity = this.activity;
        // Clearing the signal means the activity no longer holds a cancel handle for a prompt that
        // has already finished.
        lockActivity.cancellationSignal = null;
        OutputSink appLockGate = AppLockGate.lockState;
        Application appContext = lockActivity.getApplication();
        appContext.getClass();
        DraraNexApplication app = (DraraNexApplication) appContext;
        appLockGate = AppLockGate.lockState;
        // Both fields change under the shared lock, so other threads never see active without
        // the prompt cleared.
        synchronized (appLockGate) {
            appLockGate.active = true;
            appLockGate.pendingPrompt = null;
        }
        // With state 0 or below the account authority is left as is.
        if (app.state > 0) {
            app.refreshAccountAuthority();
        }
        lockActivity = this.activity;
        // With animators disabled no animation would run, so the activity finishes straight away.
        if (!ValueAnimator.areAnimatorsEnabled()) {
            lockActivity.finish();
            return;
        }
        // unlocked is set only on the animated path.
        lockActivity.unlocked = true;
        View actionButton = lockActivity.action;
        if (actionButton == null) {
            // throwUninitialized reports the unset view and throw null stops execution here even
            // if that call returns; every view used below has the same check, so each must be set
            // before success can arrive.
            Objects2.throwUninitialized("action");
            throw null;
        }
        actionButton.performHapticFeedback(6);
        View lockIcon = lockActivity.shackle;
        if (lockIcon == null) {
            Objects2.throwUninitialized("shackle");
            throw null;
        }
        // Pivots sit at 16/24 of the width and 10/24 of the height; for a 48 by 48 px shackle that
        // is the point (32, 20).
        lockIcon.setPivotX((((float) 16) * lockIcon.getWidth()) / 24.0f);
        View tooltip = lockActivity.shackle;
        if (tooltip == null) {
            Objects2.throwUninitialized("shackle");
            throw null;
        }
        tooltip.setPivotY((((float) 10) * tooltip.getHeight()) / 24.0f);
        View onHoverListener = lockActivity.shackle;
        if (onHoverListener == null) {
            Objects2.throwUninitialized("shackle");
            throw null;
        }
        // The lift is -3 × density × 46 / 24; at density 2 that is -11.5 px, with an -18 degree
        // turn over 420 ms using an overshoot.
        onHoverListener.animate().translationY((((-3.0f) * lockActivity.getResources().getDisplayMetrics().density) * ((float) 46)) / 24.0f).rotation(-18.0f).setDuration(420).setInterpolator(ViewAnimations.OVERSHOOT_INTERPOLATOR).start();
        View content = lockActivity.column;
        if (content == null) {
            Objects2.throwUninitialized("centre");
            throw null;
        }
        // The column starts fading and shrinking to 94% after 450 ms, just after the shackle's 420
        // ms motion ends.
        content.animate().alpha(0.0f).scaleX(0.94f).scaleY(0.94f).setStartDelay(450).setDuration(360).start();
        View left = lockActivity.left;
        if (left == null) {
            Objects2.throwUninitialized("left");
            throw null;
        }
        ViewPropertyAnimator animate2 = left.animate();
        View right = lockActivity.left;
        if (right == null) {
            Objects2.throwUninitialized("left");
            throw null;
        }
        // The left panel moves left by 1.02 times the width of lockActivity.left, e.g. 408 px for
        // a 400 px panel; both panels start at 600 ms and run 800 ms.
        animate2.translationX(-right.getWidth() * 1.02f).setStartDelay(600).setDuration(800).setInterpolator(ViewAnimations.EASE_IN_OUT_INTERPOLATOR).start();
        View view = lockActivity.right;
        if (view != null) {
            // Only the right panel's animation has an end action, so ActionRunnable(3,
            // lockActivity) runs once, when that slide ends.
            view.animate().translationX(view.getWidth() * 1.02f).setStartDelay(600).setDuration(800).setInterpolator(ViewAnimations.EASE_IN_OUT_INTERPOLATOR).withEndAction(new ActionRunnable(3, lockActivity)).start();
        } else {
            Objects2.throwUninitialized("right");
            throw null;
        }
    }
}
