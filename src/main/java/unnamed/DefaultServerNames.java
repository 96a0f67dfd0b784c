package unnamed;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.RandomAccess;

/** The shared immutable empty list. */
public final class DefaultServerNames extends AbstractList implements RandomAccess, Serializable {
    public static final DefaultServerNames INSTANCE = new DefaultServerNames();
    public static final DefaultServerNames EMPTY = INSTANCE;
    public static final DefaultServerNames DEFAULT = INSTANCE;
    public static final DefaultServerNames S = INSTANCE;

    private DefaultServerNames() {
    }

    @Override
    public final Object get(int index) {
        throw new IndexOutOfBoundsException("Empty list doesn't contain element at index " + index + '.');
    }

    @Override
    public final int size() {
        return 0;
    }

    @Override
    public final String toString() {
        return "[]";
    }
}
