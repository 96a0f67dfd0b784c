package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A resource adopted under a relay lease. The tracked form closes its resource once and leaves the
 * lease tracker; the handle form given to callers also leaves the registry's pending set and
 * closes the tracked form. Closing twice does nothing.
 */
public final class Closeable1 implements AutoCloseable {
    public final AtomicBoolean closed;
    public final LeaseTracker tracker;
    public final Registry registry;
    public final AutoCloseable resource;

    public Closeable1(AtomicBoolean closed, LeaseTracker tracker, AutoCloseable resource) {
        this.closed = closed;
        this.tracker = tracker;
        this.registry = null;
        this.resource = resource;
    }

    public Closeable1(LeaseTracker tracker, Registry registry, Closeable1 tracked) {
        this.closed = new AtomicBoolean();
        this.tracker = tracker;
        this.registry = registry;
        this.resource = tracked;
    }

    @Override
    public final void close() {
        if (!closed.compareAndSet(false, true)) {
            return;
        }
        if (registry != null) {
            synchronized (registry) {
                registry.pending.remove(this);
            }
        }
        tracker.unregister(resource instanceof Closeable1 ? resource : this);
        try {
            resource.close();
        } catch (Exception e) {
            throw ThrowHelpers.rethrow(e);
        }
    }
}
