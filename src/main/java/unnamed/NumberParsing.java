package unnamed;

/** Kotlin's toLongOrNull. */
public final class NumberParsing {
    private NumberParsing() {
    }

    public static Long toLongOrNull(String text) {
        return StringsBase.toLongOrNull(text);
    }
}
