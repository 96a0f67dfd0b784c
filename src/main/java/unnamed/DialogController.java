/*
 * Owns a ScrollableDialog shown over an Activity. isActivityAlive joins the Activity's lifecycle
 * flags with the injected visibilityCheck. dismissDialog must run on the main thread, and it
 * clears the callback and marks the controller dismissed before closing the dialog.
 */
package unnamed;

import android.app.Activity;
import android.os.Looper;

import java.util.Objects;

public final class DialogController {
	public final Activity activity;
	public final ActionTask visibilityCheck;
	public final DispatchingFunction lifecycleListener;
	public ThemeSettings callback;
	public ScrollableDialog dialog;
	public boolean dismissed;

	public DialogController(final Activity activity, final ActionTask visibilityCheck, final DispatchingFunction lifecycleListener) {
		this.activity = activity;
		this.visibilityCheck = visibilityCheck;
		this.lifecycleListener = lifecycleListener;
	}

	public boolean isActivityAlive() {
		return !activity.isFinishing()
				&&!activity.isDestroyed()
				&&!activity.isChangingConfigurations()
				&&(Boolean)visibilityCheck.run();
	}

	public void dismissDialog() {
		if(!Objects.equals(Looper.myLooper(), Looper.getMainLooper())) {
			ThrowHelpers.illegalState("Check failed.");
			return;
		}
		callback = null;
		dismissed = true;
		// The field is cleared before dismiss is called, so a re-entrant call finds null and does
		// nothing more.
		ScrollableDialog d = dialog;
		dialog = null;
		if(d != null) {
			d.dismiss();
		}
	}
}
