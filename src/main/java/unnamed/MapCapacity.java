package unnamed;

/**
 * Kotlin's map capacity under its short name.
 */
public final class MapCapacity {
    private MapCapacity() {
    }

    public static int U0(int expectedSize) {
        return Capacity.mapCapacity(expectedSize);
    }
}
