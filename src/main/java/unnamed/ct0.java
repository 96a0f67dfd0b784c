package unnamed;

/**
 * Kotlin's map capacity under its short name.
 */
public final class ct0 {
    private ct0() {
    }

    public static int U0(int expectedSize) {
        return Capacity.mapCapacity(expectedSize);
    }
}
