package unnamed;

import java.util.List;

/** Kotlin's text functions under the names some callers use. */
public final class StringHelpers {
    private StringHelpers() {
    }

    public static List chunked(int size, String text) {
        return kotlin.text.StringsKt.chunked(text, size);
    }

    public static boolean isBlank(CharSequence text) {
        return kotlin.text.StringsKt.isBlank(text);
    }

    /** The text padded with spaces at the start to the given length. */
    public static String padStart(int length, String text) {
        return kotlin.text.StringsKt.padStart(text, length, ' ');
    }

    public static boolean contains(CharSequence text, char c) {
        return kotlin.text.StringsKt.contains(text, c, false);
    }

    /** Splits at any of the delimiters; limit 0 keeps every part. */
    public static List split(CharSequence text, char[] delimiters, int limit, int defaultsMask) {
        return kotlin.text.StringsKt.split(text, delimiters, false, limit);
    }

    public static boolean startsWith(CharSequence text, char c) {
        return kotlin.text.StringsKt.startsWith(text, c, false);
    }

    public static CharSequence trim(CharSequence text) {
        return kotlin.text.StringsKt.trim(text);
    }
}
