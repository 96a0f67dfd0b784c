package unnamed;

/** Kotlin's collectionSizeOrDefault: a collection's size, else 10. */
public final class ListIteratorPlus {
    private ListIteratorPlus() {
    }

    public static int collectionSizeOrDefault(Iterable values) {
        return values instanceof java.util.Collection ? ((java.util.Collection) values).size() : 10;
    }
}
