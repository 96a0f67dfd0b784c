package unnamed;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Text helpers in the manner of Kotlin's string extensions.
 */
public final class TextUtil {
    public static final String SEPARATOR = ", ";

    private TextUtil() {
    }

    public static boolean isBlank(String text) {
        return StringUtils.isBlank(text);
    }

    public static boolean isEmpty(String text) {
        return text.isEmpty();
    }

    public static boolean contains(String text, char c) {
        return text.indexOf(c) >= 0;
    }

    public static String concat(String a, String b) {
        return a.concat(b);
    }

    /** Appends the last two parts and gives the text. */
    public static String finish(StringBuilder builder, String a, String b) {
        return builder.append(a).append(b).toString();
    }

    /** The lookup form of a name: lowercase. */
    public static String normalize(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    public static String padStart(int n, String text) {
        return StringUtils.padStart(n, text);
    }

    public static String take(int n, String text) {
        return StringUtils.take(n, text);
    }

    public static ArrayList chunked(int n, String text) {
        return StringUtils.chunked(n, text);
    }

    public static ArrayList chunks(int n, String text) {
        return StringUtils.chunked(n, text);
    }

    public static String removeSuffix(String text, String suffix) {
        return text.endsWith(suffix) ? text.substring(0, text.length() - suffix.length()) : text;
    }

    public static java.util.List split(String text, char[] delimiters, int limit, int defaultsMask) {
        return StringUtils.split(text, delimiters, limit, defaultsMask);
    }

    public static CharSequence trim(String text) {
        return text.trim();
    }

    public static CharSequence trimSpaces(String text) {
        return text.trim();
    }
}
