/*
 * Keeps a process-wide map from session key to sync session, guarded by a fair lock that callers
 * must already hold. Both methods check that the current thread owns the lock and call the
 * illegal-state helper otherwise. register adds a session under its key and rejects a key already
 * present; closeDisconnected closes the listed sessions that are open but not connected.
 */
package unnamed;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public abstract class SessionRegistry {
    /**
     * Fairness grants the lock to waiting threads in arrival order.
     */
    public static final ReentrantLock lock = new ReentrantLock(true);
    public static final ConcurrentHashMap sessions = new ConcurrentHashMap<>();

    public static void closeDisconnected(Set sessionKeys) {
        Object isConnected;
        ReentrantLock reentrantLock = lock;
        // The method never takes the lock itself; the caller must already hold it.
        if (reentrantLock.isHeldByCurrentThread()) {
            for (String sessionKey : (Set<String>) sessionKeys) {
                SyncSession2 syncSession2 = (SyncSession2) sessions.get(sessionKey);
                if (syncSession2 == null) {
                    continue;
                }
                // Locking the session keeps the closed check, the state query and the close
                // together against other code that synchronizes on the same session.
                synchronized (syncSession2) {
                    if (syncSession2.closed) continue;
                    try {
                        // A snapshot that throws is captured as a failure rather than ending the
                        // loop over the remaining keys.
                        isConnected = Boolean.valueOf(syncSession2.snapshot().state == PeerState.CONNECTED);
                    } catch (Throwable throwable) {
                        isConnected = new Failure(throwable);
                    }
                    // A failed state lookup counts as disconnected.
                    Boolean fallback = Boolean.FALSE;
                    Boolean connected = (Boolean) (isConnected instanceof Failure ? fallback : isConnected);
                    if (connected.booleanValue()) continue;
                    syncSession2.close();
                }
            }
        } else {
            ThrowHelpers.throwIllegalState("Check failed.");
        }
    }

    public static void register(SyncSession2 syncSession2) {
        ReentrantLock reentrantLock = lock;
        if (reentrantLock.isHeldByCurrentThread()) {
            // putIfAbsent returns null only when the key was free, so a second session with the
            // same key reaches the check failure and the first stays registered.
            if (sessions.putIfAbsent(syncSession2.key, syncSession2) == null) {
                return;
            }
            ThrowHelpers.throwIllegalState("Check failed.");
        } else {
            ThrowHelpers.throwIllegalState("Check failed.");
        }
    }
}
