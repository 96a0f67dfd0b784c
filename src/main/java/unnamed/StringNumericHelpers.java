package unnamed;

/**
 * String search in the manner of Kotlin's indexOf with ignoreCase.
 */
public final class StringNumericHelpers {
    private StringNumericHelpers() {
    }

    public static int indexOf(String text, String part, int from, boolean ignoreCase) {
        if (!ignoreCase) {
            return text.indexOf(part, from);
        }
        for (int i = Math.max(from, 0); i <= text.length() - part.length(); i++) {
            if (text.regionMatches(true, i, part, 0, part.length())) {
                return i;
            }
        }
        return -1;
    }
}
