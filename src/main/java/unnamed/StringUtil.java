package unnamed;

/** Kotlin's contains on text. */
public final class StringUtil {
    private StringUtil() {
    }

    public static boolean contains(CharSequence text, CharSequence other) {
        return kotlin.text.StringsKt.contains(text, other, false);
    }
}
