package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Collection helpers under another name; see ListUtil.
 */
public final class CollectionOps {
    private CollectionOps() {
    }

    public static List distinct(Iterable values) {
        return ListUtil.distinct(values);
    }

    public static Object last(List values) {
        return ListUtil.last(values);
    }

    public static Object lastOrNull(List values) {
        return ListUtil.lastOrNull(values);
    }

    public static Comparable minOrNull(Iterable values) {
        Comparable min = null;
        for (Object value : values) {
            if (min == null || min.compareTo(value) > 0) {
                min = (Comparable) value;
            }
        }
        return min;
    }

    public static ArrayList plus(Collection a, Iterable b) {
        return ListUtil.plus(a, b);
    }

    public static ArrayList plus(Collection a, Object element) {
        return ListUtil.plus(a, element);
    }

    public static ArrayList plusAll(Collection a, Iterable b) {
        return ListUtil.plus(a, b);
    }

    public static ArrayList plusElement(Collection a, Object element) {
        return ListUtil.plus(a, element);
    }

    public static Object single(List values) {
        return ListUtil.single(values);
    }

    public static Object singleOrNull(List values) {
        return values.size() == 1 ? values.get(0) : null;
    }

    public static List take(Iterable values, int n) {
        return ListUtil.take(values, n);
    }

    public static byte[] toByteArray(Collection values) {
        return ListUtil.toByteArray(values);
    }

    public static ArrayList toList(Iterable values) {
        return ListUtil.toList(values);
    }

    public static Set toSet(Iterable values) {
        return ListUtil.toSet(values);
    }
}
