package unnamed;

/**
 * Kotlin's collectionSizeOrDefault under its short name.
 */
public final class CollectionSizing {
    private CollectionSizing() {
    }

    public static int x1(Iterable values) {
        return CollectionUtil.sizeOrDefault(values);
    }
}
