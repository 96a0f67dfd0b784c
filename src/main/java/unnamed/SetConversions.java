package unnamed;

import java.util.LinkedHashSet;

/** An iterable's distinct elements, in first-seen order. */
public final class SetConversions {
    private SetConversions() {
    }

    public static LinkedHashSet toSet(Iterable items) {
        LinkedHashSet set = new LinkedHashSet();
        for (Object item : items) {
            set.add(item);
        }
        return set;
    }
}
