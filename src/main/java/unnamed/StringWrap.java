package unnamed;

/**
 * Wraps a text between a prefix and a suffix.
 */
public final class StringWrap {
    private StringWrap() {
    }

    public static String wrap(String before, String text, String after) {
        return before + text + after;
    }
}
