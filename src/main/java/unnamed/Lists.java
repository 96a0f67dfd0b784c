package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class Lists extends ListFactory {
    /**
     * Returns the range of valid indices of the collection.
     */
    public static IntInterval indicesOf(Collection collection) {
        collection.getClass();
        // An empty collection gives 0 to -1, which is an empty interval.
        return new IntInterval(0, collection.size() - 1, 1);
    }

    /**
     * Returns a fixed-size list backed by the items, or the empty list when there are none.
     */
    public static List asReadOnlyList(Object... items) {
        if (items.length > 0) {
            // Arrays.asList is backed by items, so later writes to the array show through the
            // list.
            List list = Arrays.asList(items);
            list.getClass();
            return list;
        }
        return EmptyList.INSTANCE;
    }

    /**
     * Return a singleton list with given element, if it's not null, otherwise return an empty list.
     */
    public static List singletonOrEmpty(Object element) {
        return element != null ? ListFactory.singletonList(element) : EmptyList.INSTANCE;
    }

    /**
     * Return an array list of given elements.
     */
    public static ArrayList arrayListOf(Object... elements) {
        // Always returns a mutable ArrayList. Zero elements skip the wrapper.
        return elements.length == 0 ? new ArrayList() : new ArrayList(new ArrayAsList(elements));
    }

    /**
     * Optimizes and returns the read-only list.
     *
     * If the list is empty returns the empty list object.
     * If the list has one element returns singletonList instance containing that element.
     * Otherwise returns the original list.
     */
    public static final List optimizeReadOnlyList(List list) {
        switch (list.size()) {
            case 0:
                return EmptyList.INSTANCE;
            case 1:
                return ListFactory.singletonList(list.get(0));
            default:
                return list;
        }
    }

    /**
     * Throws an [ArithmeticException] for a count overflow.
     */
    public static void throwCountOverflow() {
        // Always throws and never returns normally.
        throw new ArithmeticException("Count overflow has happened.");
    }

    /**
     * Throws an [ArithmeticException] for an index overflow.
     */
    public static void throwIndexOverflow() {
        // Always throws and never returns normally.
        throw new ArithmeticException("Index overflow has happened.");
    }
}
