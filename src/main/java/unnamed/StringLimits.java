package unnamed;

/**
 * Length limits for texts that go into diagnostics.
 */
public final class StringLimits {
    private StringLimits() {
    }

    /** At most the first maxLength characters of the text. */
    public static String truncate(int maxLength, String text) {
        return text.length() <= maxLength ? text : text.substring(0, maxLength);
    }
}
