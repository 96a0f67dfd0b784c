package unnamed;

import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The lock that serialises changes to the meeting directory. It is taken before a directory
 * (IndexHost) is opened, which then takes its own lock, so it must be a lock of its own: IndexHost
 * refuses to open on a thread that already holds IndexHost.lock.
 */
public final class StorageLock {
    public static final ReentrantLock LOCK = new ReentrantLock(true);

    private StorageLock() {
    }

    /**
     * Claims the given attempt ids for a change: the caller must hold LOCK, and there must be at
     * least one id, so no other task can touch those records until the lock is released.
     */
    public static void reserve(Set ids) {
        ProtocolCodecs.require(LOCK.isHeldByCurrentThread() && !ids.isEmpty());
    }
}
