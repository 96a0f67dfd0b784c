package unnamed;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * A fixed-size list view of an array.
 */
public final class ArrayAsList extends AbstractList implements RandomAccess {
    public final Object[] values;

    public ArrayAsList(Object[] values) {
        this.values = values;
    }

    @Override
    public Object get(int index) {
        return this.values[index];
    }

    @Override
    public int size() {
        return this.values.length;
    }

    @Override
    public Object[] toArray() {
        return this.values.clone();
    }
}
