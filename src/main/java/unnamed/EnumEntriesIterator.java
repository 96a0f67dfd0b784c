package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Iterates the entries of an enum (Kotlin's EnumEntries) in declaration order.
 */
public final class EnumEntriesIterator implements Iterator {
    public final List entries;
    public int index;

    public EnumEntriesIterator(int index, List entries) {
        this.index = index;
        this.entries = entries;
    }

    @Override
    public boolean hasNext() {
        return this.index < this.entries.size();
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return this.entries.get(this.index++);
    }
}
