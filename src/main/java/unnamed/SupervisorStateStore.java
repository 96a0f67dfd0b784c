package unnamed;

import java.util.Arrays;

/**
 * Holds the recovery supervisor's encoded state under a revision number. A write or an update
 * names the revision it expects and fails when the store holds another one; each write moves the
 * revision on by one.
 */
public final class SupervisorStateStore {
    private long revision;
    private byte[] data;

    /**
     * Stores a copy of value when the current revision is expected and returns the new revision.
     * The callback, when given, is told the new revision before the write returns.
     */
    public final synchronized long write(long expected, byte[] value, Transform callback) {
        if (expected != revision) {
            throw new IllegalStateException("Stale revision.");
        }
        data = Arrays.copyOf(value, value.length);
        revision = expected + 1L;
        if (callback != null) {
            callback.apply(revision);
        }
        return revision;
    }

    /** The stored revision and bytes, or null before the first write. */
    public final synchronized StoredRecoverySupervisorState load() {
        return data == null ? null : new StoredRecoverySupervisorState(revision, 0, data);
    }

    /** Runs task while no write can happen, when the store still holds the expected revision. */
    public final synchronized void update(long expected, Task task) {
        if (expected != revision) {
            throw new IllegalStateException("Stale revision.");
        }
        task.invoke();
    }
}
