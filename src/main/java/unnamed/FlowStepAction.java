package unnamed;

import org.draranex.app.DraraNexTavoloActivity;

/**
 * The storage step of a table media import (mode 26): a queued request is answered on the main
 * thread, TRUE when the screen still wants it (isCurrent) and the table still takes this offer.
 */
public final class FlowStepAction implements StorageGate {
    public final int mode;
    public final DraraNexTavoloActivity activity;
    public final MediaImportTarget host;
    public final Task isCurrent;

    public FlowStepAction(DraraNexTavoloActivity activity, MediaImportTarget host, Task isCurrent, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.host = host;
        this.isCurrent = isCurrent;
    }

    @Override
    public final void enqueue(Transform callback) {
        this.activity.mainHandler.post(new ActionRunnable(32, this, callback));
    }

    /** On the main thread: tells callback whether the step is still current and its offer still stands. */
    public final void answer(Transform callback) {
        callback.invoke(Boolean.valueOf(
                ((Boolean) this.isCurrent.invoke()).booleanValue() && this.activity.getController().isOfferCurrent(this.host)));
    }
}
