package unnamed;

import java.util.Collection;

/** Sizes of decoded collections. */
public final class Sizes {
    private Sizes() {
    }

    /** The number of elements, counting one by one for an iterable that is not a collection. */
    public static int sizeOf(Iterable items) {
        if (items instanceof Collection) {
            return ((Collection) items).size();
        }
        int count = 0;
        for (Object ignored : items) {
            count++;
        }
        return count;
    }
}
