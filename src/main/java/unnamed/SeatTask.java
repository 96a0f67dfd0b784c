package unnamed;

import org.draranex.app.DraraNexTavoloActivity;

/**
 * Posted when the local person's things have flown back to their seat (mode 9): the seat gives a
 * small bounce to show it caught them. Nothing happens when there is no seat or the activity is
 * no longer active.
 */
public final class SeatTask implements Runnable {
    public final DraraNexTavoloActivity activity;
    public final InitialAvatarView seat;
    public final int mode;

    public SeatTask(DraraNexTavoloActivity activity, InitialAvatarView seat, int mode) {
        this.activity = activity;
        this.seat = seat;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (seat != null && activity.active && seat.isAttachedToWindow()) {
            seat.bounce(activity.getPalette().accent);
        }
    }
}
