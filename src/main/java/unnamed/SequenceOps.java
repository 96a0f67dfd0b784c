package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Operations on sequences: the first n items, and all items as a list.
 */
public final class SequenceOps {
    private SequenceOps() {
    }

    public static ItemSequence take(ItemSequence source, int n) {
        if (n < 0) {
            throw new IllegalArgumentException("Requested element count " + n + " is less than zero.");
        }
        ArrayList first = new ArrayList();
        for (Iterator items = source.iterator(); first.size() < n && items.hasNext(); ) {
            first.add(items.next());
        }
        return new ArrayItemSequence(0, first.toArray());
    }

    public static List toList(ItemSequence source) {
        ArrayList list = new ArrayList();
        for (Iterator items = source.iterator(); items.hasNext(); ) {
            list.add(items.next());
        }
        return list;
    }
}
