package unnamed;

/**
 * List capacities: the size of a collection, or 10 for any other iterable.
 */
public final class CollectionSizes {
    private CollectionSizes() {
    }

    public static int sizeOrDefault(Iterable values) {
        return CollectionUtil.sizeOrDefault(values);
    }

    public static int sizeOf(Iterable values) {
        return CollectionUtil.sizeOrDefault(values);
    }

    public static int initialCapacity(Iterable values) {
        return CollectionUtil.sizeOrDefault(values);
    }
}
