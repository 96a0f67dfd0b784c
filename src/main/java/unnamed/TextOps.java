package unnamed;

import java.util.List;

/** Kotlin's text functions: isBlank, contains(char) and split on characters. */
public final class TextOps {
    private TextOps() {
    }

    public static boolean isBlank(CharSequence text) {
        return kotlin.text.StringsKt.isBlank(text);
    }

    public static boolean contains(CharSequence text, char c) {
        return kotlin.text.StringsKt.contains(text, c, false);
    }

    /** Splits at any of the delimiters; limit 0 keeps every part. */
    public static List split(CharSequence text, char[] delimiters, int limit, int defaultsMask) {
        return kotlin.text.StringsKt.split(text, delimiters, false, limit);
    }
}
