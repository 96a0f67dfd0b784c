package unnamed;

import android.net.Uri;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs a recovery document step for one document URI while the document manager counts it as in
 * flight, so the status shows a save in progress until the step ends, whether it succeeds or not.
 */
public final class DocumentTask implements Task {
    public final Uri uri;
    public final RecoveryDocumentManager manager;
    public final Task step;
    public final int mode;

    public DocumentTask(Uri uri, RecoveryDocumentManager manager, Task step, int mode) {
        this.uri = uri;
        this.manager = manager;
        this.step = step;
        this.mode = mode;
    }

    @Override
    public Object invoke() {
        AtomicInteger inFlight = (AtomicInteger) this.manager.inFlightTracker.second;
        inFlight.incrementAndGet();
        this.manager.scheduleRefresh();
        try {
            return this.step.invoke();
        } finally {
            inFlight.decrementAndGet();
            this.manager.scheduleRefresh();
        }
    }
}
