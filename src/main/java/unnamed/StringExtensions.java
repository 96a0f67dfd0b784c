package unnamed;

import java.util.ArrayList;

/**
 * Kotlin's string extensions under their short names.
 */
public final class StringExtensions {
    private StringExtensions() {
    }

    /** trim. */
    public static CharSequence A0(String text) {
        return StringUtils.trim(text);
    }

    /** chunked. */
    public static ArrayList e0(int n, String text) {
        return StringUtils.chunked(n, text);
    }

    /** isBlank. */
    public static boolean n0(CharSequence text) {
        return StringUtils.isBlank(text);
    }

    /** padStart with zeros. */
    public static String p0(int n, String text) {
        return StringUtils.padStart(n, text);
    }
}
