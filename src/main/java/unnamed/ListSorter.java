package unnamed;

import java.util.Comparator;
import java.util.List;

/**
 * Sorts a list in place with a comparator.
 */
public final class ListSorter {
    private ListSorter() {
    }

    public static void sortWith(List list, Comparator comparator) {
        if (list.size() > 1) {
            list.sort(comparator);
        }
    }
}
