package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A hold on a reserved DATA slot. close() runs the release task once, however often it is called.
 */
public final class TicketHandle implements AutoCloseable {
    public final Task onClose;
    public final AtomicBoolean closed = new AtomicBoolean(false);

    public TicketHandle(Task onClose) {
        this.onClose = onClose;
    }

    public final boolean isActive() {
        return !this.closed.get();
    }

    @Override
    public final void close() {
        if (this.closed.compareAndSet(false, true)) {
            this.onClose.invoke();
        }
    }
}
