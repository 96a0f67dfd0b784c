package unnamed;

/** Text checks. */
public final class Text {
    private Text() {
    }

    /** True when text is empty or only whitespace. */
    public static boolean isBlank(CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** The class name of value, or "null". */
    public static String typeName(Object value) {
        return value == null ? "null" : value.getClass().getName();
    }
}
