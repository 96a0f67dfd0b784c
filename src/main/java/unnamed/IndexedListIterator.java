package unnamed;

import java.util.List;

/** Walks a list from startIndex, under the name some callers use. */
public final class IndexedListIterator extends IndexedIterator {
    public IndexedListIterator(int startIndex, List list) {
        super(startIndex, list);
    }
}
