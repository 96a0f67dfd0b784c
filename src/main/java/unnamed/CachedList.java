package unnamed;

import java.util.List;

/**
 * A cached copy of a shared list: its items, their count, and whether it needs reloading.
 */
public final class CachedList {
    public List items;
    public int count;
    public boolean stale = true;
}
