package unnamed;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The previews a session keeps by id (CacheEntry), with the index of the ids it holds. Removing an
 * entry releases its previews unless they are to be kept and have not expired.
 */
public final class ContentCache {
    public final ConcurrentHashMap entries = new ConcurrentHashMap();
    public final Index index = new Index();

    public final void remove(CacheEntry entry, boolean keep, boolean expired) {
        entries.values().remove(entry);
        if (!keep || expired) {
            entry.release();
        }
    }

    /** The ids the cache has held entries for. */
    public static final class Index {
        public final Set<String> ids = ConcurrentHashMap.newKeySet();

        public final void drop(String id) {
            ids.remove(id);
        }
    }
}
