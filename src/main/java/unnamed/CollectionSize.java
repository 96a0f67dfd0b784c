package unnamed;

/**
 * List capacities: the size of a collection, or 10 for any other iterable.
 */
public final class CollectionSize {
    private CollectionSize() {
    }

    public static int sizeOf(Iterable values) {
        return CollectionUtil.sizeOrDefault(values);
    }

    public static int sizeOrDefault(Iterable values) {
        return CollectionUtil.sizeOrDefault(values);
    }

    public static int of(Iterable values) {
        return CollectionUtil.sizeOrDefault(values);
    }

    public static int capacityOf(Iterable values) {
        return CollectionUtil.sizeOrDefault(values);
    }

    public static int capacityFor(Iterable values) {
        return CollectionUtil.sizeOrDefault(values);
    }

    public static int collectionSizeOrDefault(Iterable values) {
        return CollectionUtil.sizeOrDefault(values);
    }

    public static int countOf(Iterable values) {
        return CollectionUtil.sizeOrDefault(values);
    }

    public static int sizeHint(Iterable values) {
        return CollectionUtil.sizeOrDefault(values);
    }
}
