package unnamed;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * The empty list under its short name; S is its one instance.
 */
public final class oe0 extends AbstractList implements RandomAccess, Serializable {
    public static final oe0 S = new oe0();

    private oe0() {
    }

    @Override
    public Object get(int index) {
        throw new IndexOutOfBoundsException("Empty list doesn't contain element at index " + index + ".");
    }

    @Override
    public int size() {
        return 0;
    }
}
