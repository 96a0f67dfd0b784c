package unnamed;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * A watch on one buffer. A buffer that the garbage collector takes while its watch is still open
 * was never released, and is reported as a leak when the next watch starts.
 */
public final class TrackedLeak extends WeakReference<Object> implements LeakTracker {
    private static final Logger LOG = Logger.getLogger(TrackedLeak.class.getName());
    private static final ReferenceQueue<Object> COLLECTED = new ReferenceQueue<>();
    private static final Set<TrackedLeak> OPEN = ConcurrentHashMap.newKeySet();

    private final int identity;

    private TrackedLeak(Object tracked) {
        super(tracked, COLLECTED);
        this.identity = System.identityHashCode(tracked);
    }

    /**
     * Starts watching tracked, after reporting the buffers collected while still watched. Every
     * buffer is watched, so force changes nothing.
     */
    public static LeakTracker track(Object tracked, boolean force) {
        for (Reference<?> ref; (ref = COLLECTED.poll()) != null; ) {
            if (OPEN.remove(ref)) {
                LOG.severe("LEAK: a buffer was garbage-collected before it was released");
            }
        }
        TrackedLeak leak = new TrackedLeak(tracked);
        OPEN.add(leak);
        return leak;
    }

    @Override
    public boolean close(Object trackedObject) {
        if (System.identityHashCode(trackedObject) != identity || !OPEN.remove(this)) {
            return false;
        }
        clear();
        return true;
    }
}
