package unnamed;

/**
 * Number parsing of strings in the manner of Kotlin's toIntOrNull and toLongOrNull: null for
 * text that is not a number in range.
 */
public abstract class StringsBase {
    public static Integer toIntOrNull(int radix, String text) {
        Checks.checkRadix(radix);
        try {
            return Integer.valueOf(text, radix);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Long toLongOrNull(String text) {
        try {
            return Long.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Integer parseIntOrNull(int radix, String text) {
        return toIntOrNull(radix, text);
    }

    public static Long parseLongOrNull(String text) {
        return toLongOrNull(text);
    }
}
