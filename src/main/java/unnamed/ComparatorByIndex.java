package unnamed;

import java.util.Comparator;

/**
 * Orders values by their natural order, nulls first. Mode 6 sorts the providers a service
 * registry loaded.
 */
public final class ComparatorByIndex implements Comparator {
    public final int mode;

    public ComparatorByIndex(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(Object a, Object b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        return ((Comparable) a).compareTo(b);
    }
}
