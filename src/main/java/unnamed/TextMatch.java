package unnamed;

import java.util.regex.Pattern;

/**
 * Key and name matching for the local stores.
 */
public final class TextMatch {
    private TextMatch() {
    }

    public static boolean hasPrefix(String text, String prefix) {
        return text.startsWith(prefix);
    }

    /** text without prefix, or text itself when it does not start with prefix. */
    public static String removePrefix(String text, String prefix) {
        return text.startsWith(prefix) ? text.substring(prefix.length()) : text;
    }

    /** Whether the whole of input matches regex; label only names the value being checked. */
    public static boolean matches(String regex, CharSequence input, Object label) {
        return Pattern.matches(regex, input);
    }
}
