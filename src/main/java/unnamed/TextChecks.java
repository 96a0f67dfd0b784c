package unnamed;

/** Text checks: blank, null or empty, and control or format characters. */
public final class TextChecks {
    private TextChecks() {
    }

    public static boolean isBlank(CharSequence text) {
        return kotlin.text.StringsKt.isBlank(text);
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** Whether the text holds a control or format character. */
    public static boolean containsDisallowed(String text) {
        return text.codePoints().anyMatch(new CodePointPredicate(1));
    }
}
