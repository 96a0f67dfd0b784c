package unnamed;

/**
 * Hash map capacities in the manner of Kotlin's mapCapacity: room for the expected size at the
 * default load factor of 0.75.
 */
public class Capacity {
    public static int mapCapacity(int expectedSize) {
        if (expectedSize < 0) {
            return expectedSize;
        }
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        if (expectedSize < 1 << 30) {
            return (int) (expectedSize / 0.75F + 1.0F);
        }
        return Integer.MAX_VALUE;
    }

    public static int capacityFor(int expectedSize) {
        return mapCapacity(expectedSize);
    }

    public static int initialCapacity(int expectedSize) {
        return mapCapacity(expectedSize);
    }

    public static int forSize(int expectedSize) {
        return mapCapacity(expectedSize);
    }

    public static int forMap(int expectedSize) {
        return mapCapacity(expectedSize);
    }
}
