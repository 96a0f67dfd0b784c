package unnamed;

import org.draranex.app.DraraNexTavoloActivity;

/**
 * Posted to a seat after layout: mode 0 plays the departure of someone who stood up (the full seat
 * empties), mode 1 the arrival of someone who sat down (the empty seat fills). Nothing runs once the
 * seat has left the screen or the activity is no longer active.
 */
public final class SeatAnimation implements Runnable {
    public final SeatLabel seatView;
    public final DraraNexTavoloActivity activity;
    public final TavoloPerson seat;
    public final int mode;

    public SeatAnimation(SeatLabel seatView, DraraNexTavoloActivity activity, TavoloPerson seat, int mode) {
        this.seatView = seatView;
        this.activity = activity;
        this.seat = seat;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (!activity.active || !seatView.isAttachedToWindow()) {
            return;
        }
        seatView.getSeat().transitionTo(mode == 0 ? RenderMode.ABSENT : RenderMode.FULL, true);
    }
}
