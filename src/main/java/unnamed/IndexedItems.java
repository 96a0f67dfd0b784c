package unnamed;

import java.util.Iterator;

/**
 * An iterable that pairs each element of its source with its position, as Kotlin's withIndex()
 * does: the items are IndexedValue(index, value), counting from 0.
 */
public final class IndexedItems implements Iterable {
    public final int mode;
    public final IteratorSource source;

    public IndexedItems(int mode, IteratorSource source) {
        this.mode = mode;
        this.source = source;
    }

    @Override
    public Iterator iterator() {
        return new IndexedItemIterator(this.source.iterator());
    }
}
