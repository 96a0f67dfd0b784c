package unnamed;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The content a relay channel keeps: item titles by id, the channels whose content is awaited and
 * the deadline that content must arrive by. Writes run as one transaction and reads as one query,
 * each under the store's lock.
 */
public final class ContentStore {
    public final AtomicReference activeDeadline = new AtomicReference();
    public final ConcurrentHashMap<String, String> titles = new ConcurrentHashMap<>();
    public final Set<String> awaited = ConcurrentHashMap.newKeySet();

    public final synchronized void runInTransaction(Task action) {
        action.invoke();
    }

    public final synchronized Object query(Task query) {
        return query.invoke();
    }
}
