package unnamed;

import org.draranex.app.DraraNexTavoloActivity;

/**
 * Runs on the table screen a moment after an action was sent: the screen is free again and shows
 * the action's message, if any, unless it has gone away meanwhile.
 */
public final class TavoloMessageTask implements Runnable {
    public final DraraNexTavoloActivity activity;
    public final String message;

    public TavoloMessageTask(DraraNexTavoloActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.setBusy(false);
        if (message != null) {
            activity.showMessage(message);
        }
    }
}
