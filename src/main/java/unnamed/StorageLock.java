package unnamed;

import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/** The lock that serialises every change to the meeting directory store. */
public final class StorageLock {
    /** The same fair lock that IndexHost's directory readers take. */
    public static final ReentrantLock LOCK = IndexHost.lock;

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
