package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Collection sizing and copying in the manner of Kotlin's collection extensions. A size hint is
 * the size of a collection, or 10 for any other iterable.
 */
public final class CollectionUtil {
    private CollectionUtil() {
    }

    public static int sizeOrDefault(Iterable values) {
        return values instanceof Collection ? ((Collection) values).size() : 10;
    }

    public static int sizeOf(Iterable values) {
        return sizeOrDefault(values);
    }

    public static int capacityFor(Iterable values) {
        return sizeOrDefault(values);
    }

    public static int capacityOf(Iterable values) {
        return sizeOrDefault(values);
    }

    public static int collectionSize(Iterable values) {
        return sizeOrDefault(values);
    }

    public static int collectionSizeOrDefault(Iterable values) {
        return sizeOrDefault(values);
    }

    public static int sizeHint(Iterable values) {
        return sizeOrDefault(values);
    }

    public static int initialCapacity(Iterable values) {
        return sizeOrDefault(values);
    }

    public static ArrayList toArrayList(Iterable values) {
        return ListUtil.toList(values);
    }

    public static ArrayList toList(Iterable values) {
        return ListUtil.toList(values);
    }

    public static ArrayList toMutableList(Iterable values) {
        return ListUtil.toList(values);
    }

    public static Set toSet(Iterable values) {
        return ListUtil.toSet(values);
    }

    public static ArrayList plus(Collection a, Iterable b) {
        return ListUtil.plus(a, b);
    }

    public static boolean addAll(Collection target, Iterable values) {
        boolean changed = false;
        for (Object value : values) {
            changed |= target.add(value);
        }
        return changed;
    }

    public static boolean contains(Iterable values, Object value) {
        return ListUtil.contains(values, value);
    }

    public static boolean isSubset(Set part, Set whole) {
        return whole.containsAll(part);
    }

    public static Object first(Iterable values) {
        return ListUtil.first(values);
    }

    public static List sortedCopy(Iterable values, Comparator comparator) {
        return ListUtil.sortedWith(values, comparator);
    }

    /** Removes the elements whose predicate result equals removeWhen; true when any went. */
    public static boolean removeMatching(Collection values, Object predicate, boolean removeWhen) {
        return ListUtil.removeMatching(values, predicate, removeWhen);
    }

    /** The backing list iterator position of a reversed view's position. */
    public static int reverseIteratorIndex(List view, int index) {
        if (index < 0 || index > view.size()) {
            throw new IndexOutOfBoundsException("Position index " + index + " must be in range [0, " + view.size() + "].");
        }
        return view.size() - index;
    }

    public static void closeFinally(AutoCloseable resource, Throwable cause) {
        Objects2.closeFinally(resource, cause);
    }
}
