package unnamed;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Iterates the elements of an array (of objects or bytes) or of a list, in index order.
 */
public final class ArrayIterator implements Iterator {
    public final int kind;
    public final Object source;
    public int index;

    public ArrayIterator(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    private int size() {
        return this.source instanceof List ? ((List) this.source).size() : Array.getLength(this.source);
    }

    @Override
    public boolean hasNext() {
        return this.index < size();
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException(String.valueOf(this.index));
        }
        int i = this.index++;
        return this.source instanceof List ? ((List) this.source).get(i) : Array.get(this.source, i);
    }
}
