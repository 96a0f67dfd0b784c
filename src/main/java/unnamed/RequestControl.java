package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/** The shared status of one relay request; whoever holds the request may cancel it through here. */
public final class RequestControl {
    public final AtomicReference status = new AtomicReference(RequestStatus.PENDING);

    public final RequestStatus get() {
        return (RequestStatus) status.get();
    }

    public final boolean isCancelled() {
        return status.get() == RequestStatus.CANCELLED;
    }

    /** Moves PENDING to RUNNING; false if it was cancelled (or already started) meanwhile. */
    public final boolean start() {
        return status.compareAndSet(RequestStatus.PENDING, RequestStatus.RUNNING);
    }

    public final void finish() {
        status.compareAndSet(RequestStatus.RUNNING, RequestStatus.DONE);
    }

    public final void cancel() {
        if (!status.compareAndSet(RequestStatus.PENDING, RequestStatus.CANCELLED)) {
            status.compareAndSet(RequestStatus.RUNNING, RequestStatus.CANCELLED);
        }
    }
}
