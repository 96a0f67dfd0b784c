package unnamed;

import java.util.Iterator;

/**
 * Work of the recovery document manager, selected by kind. Kind 0 runs on the main thread and
 * tells every listener that the file status may have changed; kind 2 is the periodic check, run
 * on the manager's scheduler, that saves the file again when nothing is in flight.
 */
public final class RecoveryDocumentTask implements Runnable {
    public final RecoveryDocumentManager manager;
    public final int kind;

    public RecoveryDocumentTask(RecoveryDocumentManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            // Cleared first, so a change during the notification queues one more refresh.
            manager.refreshQueued.set(false);
            Iterator iterator = manager.listeners.iterator();
            while (iterator.hasNext()) {
                ((Task) iterator.next()).invoke();
            }
            return;
        }
        try {
            manager.drainInFlight();
        } catch (Exception failure) {
            // A failed check must not cancel the fixed-delay schedule; the next run tries again,
            // and the status shows what went wrong.
            manager.scheduleRefresh();
        }
    }
}
