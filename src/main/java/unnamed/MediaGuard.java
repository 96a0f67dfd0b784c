package unnamed;

import java.util.LinkedHashSet;

/**
 * The permits of one sheet's preview loads: at most 16 open requests, all given back when the
 * sheet closes. Callers synchronize on the guard while they read or change it.
 */
public final class MediaGuard {
    public final LinkedHashSet permits = new LinkedHashSet();
    public final MediaQueue queue = new MediaQueue();
    public boolean closed;

    /** Closes every open request and releases the previews still waiting. */
    public final void close() {
        Object[] open;
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
            open = permits.toArray();
            permits.clear();
        }
        for (Object request : open) {
            ((ShareRequest) request).cancel();
        }
        queue.close();
    }
}
