package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Kotlin's collection extensions under their short names.
 */
public final class CollectionExtensions {
    private CollectionExtensions() {
    }

    /** drop. */
    public static List G1(Iterable values, int n) {
        return ListUtil.drop(values, n);
    }

    /** joinToString. */
    public static String O1(Iterable values, String separator, Object transform, int defaultsMask) {
        return ListUtil.joinToString(values, separator, transform, defaultsMask);
    }

    /** plus of another collection. */
    public static ArrayList T1(Collection a, Iterable b) {
        return ListUtil.plus(a, b);
    }

    /** plus of one element. */
    public static ArrayList U1(Collection a, Object element) {
        return ListUtil.plus(a, element);
    }

    /** sortedWith. */
    public static List b2(Iterable values, Comparator comparator) {
        return ListUtil.sortedWith(values, comparator);
    }

    /** toByteArray. */
    public static byte[] e2(Collection values) {
        return ListUtil.toByteArray(values);
    }
}
