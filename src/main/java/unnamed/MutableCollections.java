package unnamed;

import java.util.Collection;

/**
 * Adds the elements of an iterable to a collection.
 */
public final class MutableCollections {
    private MutableCollections() {
    }

    public static boolean addAll(Iterable source, Collection target) {
        return MutableLists.addAll(source, target);
    }

    public static boolean addAllTo(Iterable source, Collection target) {
        return MutableLists.addAll(source, target);
    }
}
