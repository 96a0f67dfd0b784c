/*
 * Click handler for the recovery screen whose behaviour is fixed by mode at construction. Both
 * branches first give context-click haptic feedback. Then they either launch the account activity
 * or rebuild the recovery dialog from the activity's current session snapshot and store it on the
 * activity.
 */
package unnamed;

import android.content.Intent;
import android.view.HapticFeedbackConstants;
import android.view.View;

import org.draranex.app.DraraNexAccountActivity;
import org.draranex.app.DraraNexRecoveryActivity;

/**
 * mode 0 opens DraraNexAccountActivity. Any other mode shows the recovery dialog.
 */
public final class RecoveryClickListener implements View.OnClickListener {
    public final int mode;
    public final DraraNexRecoveryActivity activity;

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                int id = DraraNexRecoveryActivity.DEFAULT_CODE;
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                Intent intent = new Intent(this.activity, DraraNexAccountActivity.class);
                // Starts the activity with a plain explicit intent and no extras.
                this.activity.startActivity(intent);
                return;
            }
            default: {
                int id = DraraNexRecoveryActivity.DEFAULT_CODE;
                view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
                // Acts only while the activity is resumed, a snapshot is present and AppLockGate
                // reports the activity as not locked. Otherwise the click does nothing beyond
                // haptic feedback.
                if (this.activity.resumed && this.activity.recoveryState.session != null) {
                    if (!AppLockGate.isLocked(this.activity)) {
                        this.activity.dismissDialog();
                        // lastKey gets the snapshot's detail and expiresAt as a ValuePair; the
                        // snapshot is read again here, so it becomes null if the session is null
                        // at this point.
                        ValuePair pair = null;
                        AccountSnapshot snapshot = this.activity.recoveryState.session;
                        if (snapshot != null) {
                            pair = new ValuePair(snapshot.detail, snapshot.expiresAt);
                        }
                        this.activity.lastKey = pair;
                        // The new dialog is stored in activity.dialog before its dismiss listener
                        // is attached; the callback gets mode 1, and the listener gets mode 2
                        // together with this same dialog instance.
                        ScrollableDialog dialog = UiHelpers.runWith(
                                this.activity,
                                new RecoveryDialogCallback(
                                        this.activity,
                                        1
                                )
                        );
                        this.activity.dialog = dialog;
                        dialog.setOnDismissListener(
                                new DismissListener(
                                        this.activity,
                                        dialog,
                                        2
                                )
                        );
                        // refreshDetails runs last, after lastKey and dialog are already set.
                        this.activity.refreshDetails();
                    }
                }
                return;
            }
        }
    }

    public RecoveryClickListener(DraraNexRecoveryActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
}
