/*
 * Runs one recovery screen action, chosen by mode, as a Task whose get returns Unit or a value.
 * Mode 4 builds a refresh scheduler from two further instances of this class, modes 7 and 8, and a
 * callback.
 */
package unnamed;

import android.content.Intent;

import org.draranex.app.DraraNexAccountActivity;
import org.draranex.app.DraraNexRecoveryActivity;

public final class RecoveryActivityAction implements Task {

	public final int mode;

	public final DraraNexRecoveryActivity activity;

	public RecoveryActivityAction(final DraraNexRecoveryActivity activity, final int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override public final Object get() {
		final Unit done = Unit.INSTANCE;
		switch (this.mode) {
		// Modes 0 and 3 both only close the activity.
		case 0:
			this.activity.finish();
			return done;
		case 1:
			UiHelpers.runWith(this.activity, new RecoveryActivityCallback(this.activity, 3));
			return done;
		case 2:
			UiHelpers.runWith(this.activity, new RecoveryActivityCallback(this.activity, 2));
			return done;
		case 3:
			this.activity.finish();
			return done;
		case 4:
			return new RefreshScheduler(this.activity, new RecoveryActivityAction(this.activity, 7),
			                          new RecoveryActivityAction(this.activity, 8), new RecoveryActivityCallback(this.activity, 0));
		case 5: {
			// 0x30 masks the night-mode bits of uiMode, 32 means night mode is on
			return new ThemeColors((this.activity.getResources().getConfiguration().uiMode & 0x30) == 32);
		}
		case 6:
			this.activity.startActivity(new Intent(this.activity, DraraNexAccountActivity.class));
			return done;
		case 7:
			return this.activity.recoveryState.session;
		// Any mode above 7 reports whether the activity is resumed, not finishing, not destroyed
		// and not locked.
		default:
			return this.activity.resumed && !this.activity.isFinishing() && !this.activity.isDestroyed()
			       && !AppLockGate.isLocked(this.activity);
		}
	}
}
