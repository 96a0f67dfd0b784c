package unnamed;

/** Kotlin's toLongOrNull. */
public final class StringNumbers {
    private StringNumbers() {
    }

    public static Long toLongOrNull(String text) {
        return StringsBase.toLongOrNull(text);
    }
}
