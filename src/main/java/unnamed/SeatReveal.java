package unnamed;

import android.view.View;

import org.draranex.app.DraraNexAccountActivity;

/**
 * On the "lost everything" screen, after the other seats have risen, the empty "Tu" seat turns
 * into your own place, as long as the screen is still showing.
 */
public final class SeatReveal implements Runnable {
    public final View witness;
    public final InitialAvatarView self;
    public final DraraNexAccountActivity activity;
    public final int kind;

    public SeatReveal(View witness, InitialAvatarView self, DraraNexAccountActivity activity, int kind) {
        this.witness = witness;
        this.self = self;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (witness.isAttachedToWindow() && activity.privateUiAdmitted()) {
            self.transitionTo(RenderMode.MINE, true);
        }
    }
}
