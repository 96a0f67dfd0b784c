package unnamed;

/**
 * Left padding of short texts such as hex digits.
 */
public final class StringPadding {
    private StringPadding() {
    }

    /** The text padded with '0' on the left to the given length. */
    public static String padStart(int length, String text) {
        StringBuilder builder = new StringBuilder(Math.max(length, text.length()));
        for (int i = text.length(); i < length; i++) {
            builder.append('0');
        }
        return builder.append(text).toString();
    }
}
