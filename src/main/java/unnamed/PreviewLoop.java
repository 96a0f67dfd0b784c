package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The preview requests a live table backend has in flight, keyed by request id, and whether the
 * loop serving them has stopped. A request that finishes removes its own entry.
 */
public final class PreviewLoop {
    public final ConcurrentHashMap pending = new ConcurrentHashMap();
    public volatile boolean stopped;

    public final boolean isStopped() {
        return this.stopped;
    }
}
