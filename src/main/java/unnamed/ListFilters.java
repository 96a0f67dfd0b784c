package unnamed;

import java.util.Collection;

/** Kotlin's removeAll/retainAll with a predicate. */
public final class ListFilters {
    private ListFilters() {
    }

    public static boolean removeMatching(Collection values, Object predicate, boolean removeWhen) {
        return ListUtil.removeMatching(values, predicate, removeWhen);
    }
}
