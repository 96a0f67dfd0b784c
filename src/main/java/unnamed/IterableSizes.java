package unnamed;

/** Capacity hints from an iterable: a collection's size, else 10. */
public final class IterableSizes {
    private IterableSizes() {
    }

    public static int sizeHint(Iterable values) {
        return values instanceof java.util.Collection ? ((java.util.Collection) values).size() : 10;
    }

    public static int sizeOf(Iterable values) {
        return sizeHint(values);
    }
}
