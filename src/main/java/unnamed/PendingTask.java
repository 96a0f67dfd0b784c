package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Work a session waits on under an id (in its pendingTasks) until it completes with a key or is
 * cancelled; the owner is the session that keeps it.
 */
public final class PendingTask {
    public final String id;
    public final AppSession owner;
    private final AtomicBoolean pending = new AtomicBoolean(true);

    public PendingTask(String id, AppSession owner) {
        this.id = id;
        this.owner = owner;
    }

    public final boolean isPending() {
        return pending.get();
    }

    /** Ends the wait; true only for the first call. */
    public final boolean cancel() {
        return pending.compareAndSet(true, false);
    }
}
