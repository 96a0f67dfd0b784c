package unnamed;

/**
 * What the notification service knows about the default network: the latest snapshot (revision,
 * generation, online), whether a connection attempt is running or waiting, and whether the
 * service has gone. Guarded by its own monitor; signal wakes anyone waiting for a change.
 */
public final class ConnectionTracker {
    public boolean idle;
    public boolean running;
    public boolean detached;
    public Object pendingRequest;
    public long generation;
    public Snapshot snapshot;

    public final synchronized void signal() {
        notifyAll();
    }

    /** Records a network change; null once the service has gone. */
    public final synchronized Snapshot update(boolean online) {
        if (detached) {
            return null;
        }
        generation = Math.addExact(generation, 1L);
        long revision = snapshot == null ? 1L : snapshot.revision + 1L;
        snapshot = new Snapshot(revision, generation, online);
        idle = !online;
        signal();
        return snapshot;
    }
}
