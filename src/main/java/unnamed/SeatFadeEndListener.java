package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** Ends a seat's fade: the seat leaves the speaker hint and the caller's callback runs, once. */
public final class SeatFadeEndListener extends AnimatorListenerAdapter {
    public final SpeakerHintView hint;
    public final View seat;
    public final Task callback;
    public boolean done;

    public SeatFadeEndListener(SpeakerHintView hint, View seat, Task callback) {
        this.hint = hint;
        this.seat = seat;
        this.callback = callback;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (done) {
            return;
        }
        done = true;
        hint.contentContainer.removeView(seat);
        hint.animatingViews.remove(seat);
        callback.run();
    }
}
