package unnamed;

import org.draranex.app.DraraNexTavoloActivity;

/**
 * Mode 1: reads, off the main thread, the things kept in the private store for the table's "Metti
 * sul tavolo" chooser (DispatchingFunction kind 18, only while the chooser's binder is ready), then
 * hands the list, or the failure, to the chooser on the main thread (ProtocolStep step 1).
 */
public final class PrivateThingsLoad implements Runnable {
    public final int mode;
    public final DraraNexTavoloActivity activity;
    public final Session3 binder;
    public final RegexPattern chooser;
    public final OperationProgressView progress;
    public final RegexPattern choices;
    public final RegexPattern offer;

    public PrivateThingsLoad(DraraNexTavoloActivity activity, Session3 binder, RegexPattern chooser, OperationProgressView progress,
            RegexPattern choices, RegexPattern offer, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.binder = binder;
        this.chooser = chooser;
        this.progress = progress;
        this.choices = choices;
        this.offer = offer;
    }

    @Override
    public final void run() {
        Object things;
        try {
            things = ((ValuePair) this.activity.getDraraNexApplication().submitTask(new DispatchingFunction(18, this.binder)).get()).first;
        } catch (Throwable e) {
            things = new FailedResult(e);
        }
        final ProtocolStep step = new ProtocolStep(this.chooser, this.progress, things, this.choices, this.activity, this.binder,
                this.offer);
        this.activity.mainHandler.post(new ActionRunnable(9, step));
    }
}
