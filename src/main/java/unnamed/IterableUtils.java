package unnamed;

import java.util.HashSet;
import java.util.Set;

/** Kotlin's collection helpers: size hints and set copies. */
public final class IterableUtils {
    private IterableUtils() {
    }

    public static int sizeHint(Iterable values) {
        return values instanceof java.util.Collection ? ((java.util.Collection) values).size() : 10;
    }

    public static HashSet toHashSet(Iterable values) {
        HashSet set = new HashSet();
        for (Object value : values) {
            set.add(value);
        }
        return set;
    }

    public static Set toSet(Iterable values) {
        return ListUtil.toSet(values);
    }
}
