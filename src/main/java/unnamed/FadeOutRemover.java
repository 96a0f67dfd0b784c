/*
 * Removes a TextView from its FrameLayout; the two-argument constructor sets mode 1, so run fades
 * the view out first.
 */
package unnamed;

import android.widget.FrameLayout;
import android.widget.TextView;

/** Mode 1 fades the view out and then removes it; other modes remove it at once. */
public final class FadeOutRemover implements Runnable {
	public final int mode;
	public final FrameLayout parent;
	public final TextView view;

	public FadeOutRemover(TextView view, FrameLayout parent) {
		mode = 1;
		this.view = view;
		this.parent = parent;
	}

	@Override
	public void run() {
		switch (mode) {
			case 0:
				parent.removeView(view);
				return;
			case 1:
				// The end action is a mode-2 instance, whose run falls to the default branch and
				// removes the view once the 320 ms fade ends.
				view.animate().alpha(0.0F).setDuration(320L).withEndAction(new FadeOutRemover(parent, view, 2)).start();
				return;
			default:
				parent.removeView(view);
				return;
		}
	}

	public FadeOutRemover(FrameLayout parent, TextView view, int mode) {
		this.mode = mode;
		this.parent = parent;
		this.view = view;
	}
}
