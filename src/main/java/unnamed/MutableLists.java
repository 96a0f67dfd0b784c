package unnamed;

import java.util.Collection;

/**
 * Adds the elements of an iterable to a collection.
 */
public final class MutableLists {
    private MutableLists() {
    }

    public static boolean addAll(Iterable source, Collection target) {
        boolean changed = false;
        for (Object element : source) {
            changed |= target.add(element);
        }
        return changed;
    }
}
