package unnamed;

import java.util.List;
import java.util.Set;

/**
 * Iterable helpers under another name; see ListUtil.
 */
public final class IterableUtil {
    private IterableUtil() {
    }

    public static List concat(Iterable a, Iterable b) {
        return ListUtil.plus(ListUtil.toList(a), b);
    }

    public static int sizeOf(Iterable values) {
        return CollectionUtil.sizeOrDefault(values);
    }

    public static Set toSet(Iterable values) {
        return ListUtil.toSet(values);
    }
}
