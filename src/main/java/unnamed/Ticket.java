package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A reserved stream slot on a connection, handed to the caller that waited for it. Closing it
 * gives the slot back, once; later closes do nothing.
 */
public final class Ticket implements AutoCloseable {
    public final Task release;
    public final AtomicBoolean closed = new AtomicBoolean(false);

    public Ticket(Task release) {
        this.release = release;
    }

    @Override
    public void close() {
        if (this.closed.compareAndSet(false, true)) {
            this.release.invoke();
        }
    }
}
