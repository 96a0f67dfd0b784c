package unnamed;

/**
 * Collection sizing helpers.
 */
public final class CollectorsKt {
    private CollectorsKt() {
    }

    public static int mapCapacity(int expectedSize) {
        return CapacityUtil.mapCapacity(expectedSize);
    }
}
