package unnamed;

import java.util.LinkedHashMap;

/**
 * The table screen's cache of shared lists (CachedList), keyed "owner:listId". Readers and writers
 * hold its monitor while they look at or change an entry.
 */
public final class ListCache {
    public final LinkedHashMap entries = new LinkedHashMap();

    public ListCache() {
    }
}
