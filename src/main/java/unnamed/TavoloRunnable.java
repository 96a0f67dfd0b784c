package unnamed;

import org.draranex.app.DraraNexTavoloActivity;

/**
 * Delayed work posted by the Tavolo screen. Mode 2 is the seat recheck: once the arrival window
 * has passed, the table is drawn again, provided the activity is still active on the table screen.
 */
public final class TavoloRunnable implements Runnable {
    public final DraraNexTavoloActivity activity;
    public final int mode;

    public TavoloRunnable(DraraNexTavoloActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (activity.active && !activity.isFinishing() && Objects2.areEqual(activity.screen, "table")) {
            activity.renderScreen(null);
        }
    }
}
