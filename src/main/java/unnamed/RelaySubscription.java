package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/** A live relay subscription held open for a table; closing it runs its release once. */
public final class RelaySubscription implements AutoCloseable {
    public final AtomicBoolean closed = new AtomicBoolean(false);
    public final Runnable release;

    public RelaySubscription(Runnable release) {
        this.release = release;
    }

    @Override
    public final void close() {
        if (closed.compareAndSet(false, true) && release != null) {
            release.run();
        }
    }
}
