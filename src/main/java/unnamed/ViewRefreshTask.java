/*
 * A Runnable that makes an InitialAvatarView bounce with its palette's onSurface color. Action 0
 * bounces only while the view is attached to a window, and any other action bounces the view
 * unconditionally.
 */
package unnamed;

import org.draranex.app.DraraNexAccountActivity;
import org.draranex.app.DraraNexMeetingActivity;
import org.draranex.app.DraraNexRecoveryActivity;

public final class ViewRefreshTask implements Runnable {
    public final int action;
    public final InitialAvatarView view;

    public ViewRefreshTask(InitialAvatarView view, int i) {
        this.action = i;
        this.view = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i;
        switch (this.action) {
            case 0:
                i = DraraNexAccountActivity.INITIAL_FLAGS;
                // Action 0 checks attachment first, so a task that runs after the view has left
                // its window does nothing.
                if (this.view.isAttachedToWindow()) {
                    InitialAvatarView initialAvatarView = this.view;
                    initialAvatarView.bounce(initialAvatarView.palette.onSurface);
                    return;
                }
                return;
            case 1:
                i = DraraNexMeetingActivity.ZERO;
                this.view.bounce(this.view.palette.onSurface);
                return;
            default:
                i = DraraNexRecoveryActivity.DEFAULT_CODE;
                this.view.bounce(this.view.palette.onSurface);
                return;
        }
    }
}
