package unnamed;

import java.util.Iterator;

/** Walks source, giving each element with its index (from 0) as an IndexedValue. */
public final class IndexedItemIterator implements Iterator {
    public final Iterator source;
    public int index;

    public IndexedItemIterator(Iterator source) {
        this.source = source;
    }

    @Override
    public boolean hasNext() {
        return this.source.hasNext();
    }

    @Override
    public Object next() {
        int position = this.index++;
        if (position < 0) {
            throw new ArithmeticException("Index overflow has happened.");
        }
        return new IndexedValue(position, this.source.next());
    }
}
