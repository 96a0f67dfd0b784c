package unnamed;

import org.draranex.app.DraraNexTavoloActivity;

/**
 * Work posted to the Tavolo screen's main thread, chosen by kind: 10 withdraws the ticket of an
 * object load that a newer request replaced, so it no longer counts as pending.
 */
public final class ActivityPostTask implements Runnable {
    public final DraraNexTavoloActivity activity;
    public final ImageSlot ticket;
    public final int kind;

    public ActivityPostTask(DraraNexTavoloActivity activity, ImageSlot ticket, int kind) {
        this.activity = activity;
        this.ticket = ticket;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 10:
                this.activity.imageRequests.remove(this.ticket);
                return;
            default:
                throw new IllegalStateException("Unknown kind " + this.kind);
        }
    }
}
