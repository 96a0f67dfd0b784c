package unnamed;

import java.util.ArrayList;
import java.util.Set;

/** Kotlin's toList and toSet. */
public final class ListConversions {
    private ListConversions() {
    }

    public static ArrayList copyOf(Iterable values) {
        return ListUtil.toList(values);
    }

    public static Set toSet(Iterable values) {
        return ListUtil.toSet(values);
    }
}
