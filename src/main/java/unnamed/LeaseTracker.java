package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the resources adopted under a relay lease so they can be released when the lease's grant
 * lapses or expires. The clock gives epoch milliseconds; all state changes under {@code lock}.
 */
public final class LeaseTracker {
    public final Object lock = new Object();
    public final Supplier clock;
    public final ArrayList tracked = new ArrayList();
    public boolean closed;

    public LeaseTracker(Supplier clock) {
        this.clock = clock;
    }

    /** True while the grant is active and {@code now} is before its expiry. */
    public static boolean isValid(Grant grant, long now) {
        return grant.active && now < grant.expiresAt;
    }

    /** Starts tracking a resource; on a closed tracker the resource is closed at once. */
    public final void register(Object resource) {
        synchronized (lock) {
            if (!closed) {
                tracked.add(resource);
                return;
            }
        }
        if (resource instanceof AutoCloseable) {
            CommonUtil.close((AutoCloseable) resource);
        }
    }

    public final void unregister(Object resource) {
        synchronized (lock) {
            tracked.remove(resource);
        }
    }

    /** Moves every tracked resource to {@code out}, for the caller to close outside the lock. */
    public final void drainAll(List out) {
        synchronized (lock) {
            out.addAll(tracked);
            tracked.clear();
        }
    }

    /** Drains every tracked resource once the grant is no longer valid at the clock's time. */
    public final void drainExpired(Grant grant, List out) {
        synchronized (lock) {
            long now = ((Number) clock.invoke()).longValue();
            if (!isValid(grant, now)) {
                out.addAll(tracked);
                tracked.clear();
            }
        }
    }

    /** Closes the tracker and every resource still tracked; failures are ignored. */
    public final void close() {
        ArrayList toClose = new ArrayList();
        synchronized (lock) {
            if (closed) {
                return;
            }
            closed = true;
            drainAll(toClose);
        }
        for (Object item : toClose) {
            if (item instanceof AutoCloseable) {
                try {
                    CommonUtil.close((AutoCloseable) item);
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
