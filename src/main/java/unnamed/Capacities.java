package unnamed;

import java.util.Map;
import java.util.TreeMap;

/** Hash-map sizing helpers: the initial capacity that holds a number of entries without a resize. */
public final class Capacities {
    private Capacities() {
    }

    public static int mapCapacity(int expectedSize) {
        if (expectedSize < 0) {
            return expectedSize;
        }
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        if (expectedSize < 1073741824) {
            return (int) ((expectedSize / 0.75f) + 1.0f);
        }
        return Integer.MAX_VALUE;
    }

    public static int initialCapacity(int expectedSize) {
        return mapCapacity(expectedSize);
    }

    public static int capacityFor(int expectedSize) {
        return mapCapacity(expectedSize);
    }

    /** A copy of the map ordered by its keys' natural order. */
    public static Map sorted(Map map) {
        return new TreeMap(map);
    }
}
