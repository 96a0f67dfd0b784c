package unnamed;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

/**
 * Note sessions waiting on their clients: the waiters, the clients whose handlers are installed,
 * and the permit a waiter holds until it leaves.
 */
public final class NoteWaitGroup {
    public final Set waiters = ConcurrentHashMap.newKeySet();
    public final Set handlers = ConcurrentHashMap.newKeySet();
    public final Semaphore lock = new Semaphore(1);
}
