package unnamed;

/** Kotlin's substringBefore. */
public final class StringsExt {
    private StringsExt() {
    }

    public static String substringBefore(String text, char delimiter) {
        return kotlin.text.StringsKt.substringBefore(text, delimiter, text);
    }
}
