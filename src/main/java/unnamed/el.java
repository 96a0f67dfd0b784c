package unnamed;

/**
 * Kotlin's collectionSizeOrDefault under its short name.
 */
public final class el {
    private el() {
    }

    public static int x1(Iterable values) {
        return CollectionUtil.sizeOrDefault(values);
    }
}
