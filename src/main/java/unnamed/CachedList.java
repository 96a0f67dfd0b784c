package unnamed;

import java.util.Collections;
import java.util.List;

/** One cached shared list: its items, how many there are, and whether it needs a reload. */
public final class CachedList {
    public List items = Collections.emptyList();
    public int count;
    public boolean stale = true;

    public CachedList() {
    }
}
