package unnamed;

/** Kotlin's collectionSizeOrDefault: a collection's size, else 10. */
public final class IterableOps {
    private IterableOps() {
    }

    public static int sizeOrDefault(Iterable values) {
        return values instanceof java.util.Collection ? ((java.util.Collection) values).size() : 10;
    }
}
