package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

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

    // Kotlin's collection functions under the names callers use; they hand on to ListUtil.
    public static Set toSet(Iterable values) {
        return ListUtil.toSet(values);
    }

    public static ArrayList toList(Iterable values) {
        return ListUtil.toList(values);
    }

    public static ArrayList copyOf(Iterable values) {
        return ListUtil.toList(values);
    }

    public static ArrayList snapshot(Iterable values) {
        return ListUtil.snapshot(values);
    }

    /** The indices 0..size-1 of the collection. */
    public static ListIndices indices(Collection collection) {
        return new ListIndices(0, collection.size() - 1, 1);
    }

    public static Object first(Iterable values) {
        return ListUtil.first(values);
    }

    public static Object firstOrNull(Iterable values) {
        return ListUtil.firstOrNull(values);
    }

    public static Object last(List values) {
        return ListUtil.last(values);
    }

    public static Object lastOrNull(List values) {
        return ListUtil.lastOrNull(values);
    }

    public static List take(Iterable values, int n) {
        return ListUtil.take(values, n);
    }

    public static List drop(Iterable values, int n) {
        return ListUtil.drop(values, n);
    }

    public static ArrayList distinct(Iterable values) {
        return ListUtil.distinct(values);
    }

    public static List sorted(Iterable values) {
        return ListUtil.sorted(values);
    }

    public static List sortedWith(Iterable values, Comparator comparator) {
        return ListUtil.sortedWith(values, comparator);
    }

    public static List zip(List a, List b) {
        return ListUtil.zip(a, b);
    }

    public static ArrayList concat(Collection a, Iterable b) {
        return ListUtil.concat(a, b);
    }

    public static ArrayList plus(Collection a, Object element) {
        return ListUtil.plus(a, element);
    }

    public static String join(Iterable values, String separator, Object transform, int defaultsMask) {
        return ListUtil.join(values, separator, transform, defaultsMask);
    }

    public static List fromArray(Object[] values) {
        return ListUtil.listOf(values);
    }

    public static List ofNonNull(Object value) {
        return ListUtil.listOfNotNull(value);
    }

    public static List nullableList(Object value) {
        return ListUtil.listOfNotNull(value);
    }

    /** A new list with the elements in their natural order. */
    public static ArrayList sortedCopy(Iterable values) {
        ArrayList copy = ListUtil.toList(values);
        Collections.sort(copy);
        return copy;
    }

    public static int[] toIntArray(Collection values) {
        int[] result = new int[values.size()];
        int index = 0;
        for (Object value : values) {
            result[index++] = ((Number) value).intValue();
        }
        return result;
    }

    /** Adds every element to the destination and returns it. */
    public static Collection toCollection(Iterable values, Collection destination) {
        for (Object value : values) {
            destination.add(value);
        }
        return destination;
    }

    public static void throwOverflow() {
        throwCountOverflow();
    }

    public static boolean contains(Iterable values, Object value) {
        return ListUtil.contains(values, value);
    }

    public static ArrayList toList(Object[] values) {
        return new ArrayList(Arrays.asList(values));
    }
}
