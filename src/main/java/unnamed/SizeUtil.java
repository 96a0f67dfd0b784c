package unnamed;

import java.util.Collection;

/**
 * Initial capacities for collections built from an iterable.
 */
public final class SizeUtil {
    private SizeUtil() {
    }

    /** The iterable's size when it is a collection, else 10. */
    public static int sizeOrDefault(Iterable items) {
        return items instanceof Collection ? ((Collection) items).size() : 10;
    }
}
