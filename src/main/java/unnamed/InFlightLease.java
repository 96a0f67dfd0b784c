package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * While the account screen holds the recovery words, automatic saves of the recovery file wait:
 * the screen counts itself in the store's in-flight tracker. Kind 3 gives the count back exactly
 * once; kind 0 closes that inner lease and then refreshes the file status.
 */
public final class InFlightLease implements AutoCloseable {
    public final int kind;
    public final AtomicBoolean released;
    public final DualHolder tracker;
    public final InFlightLease inner;
    public final RecoveryDocumentManager store;

    public InFlightLease(AtomicBoolean released, DualHolder tracker, int kind) {
        this.kind = kind;
        this.released = released;
        this.tracker = tracker;
        this.inner = null;
        this.store = null;
    }

    public InFlightLease(InFlightLease inner, RecoveryDocumentManager store, int kind) {
        this.kind = kind;
        this.released = null;
        this.tracker = null;
        this.inner = inner;
        this.store = store;
    }

    @Override
    public final void close() {
        if (inner != null) {
            inner.close();
            store.scheduleRefresh();
            return;
        }
        if (released.compareAndSet(false, true)) {
            ((AtomicInteger) tracker.second).decrementAndGet();
        }
    }
}
