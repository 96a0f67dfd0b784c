package unnamed;

import java.util.AbstractList;
import java.util.List;
import java.util.ListIterator;

/**
 * A writable reversed view of a list (Kotlin's asReversed): index i reads config from the end.
 */
public final class LineBuffer extends AbstractList {
    public final List config;

    public LineBuffer(List config) {
        this.config = config;
    }

    private int reverse(int index) {
        if (index < 0 || index >= size()) {
            throw new IndexOutOfBoundsException("Element index " + index + " must be in range [0, " + (size() - 1) + "].");
        }
        return size() - 1 - index;
    }

    @Override
    public Object get(int index) {
        return this.config.get(reverse(index));
    }

    @Override
    public Object set(int index, Object value) {
        return this.config.set(reverse(index), value);
    }

    @Override
    public void add(int index, Object value) {
        this.config.add(CollectionUtil.reverseIteratorIndex(this, index), value);
    }

    @Override
    public Object remove(int index) {
        return this.config.remove(reverse(index));
    }

    @Override
    public void clear() {
        this.config.clear();
    }

    @Override
    public int size() {
        return this.config.size();
    }

    @Override
    public ListIterator listIterator(int index) {
        return new ReverseListIterator(this, index);
    }
}
