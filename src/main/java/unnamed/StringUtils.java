package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * String helpers in the manner of Kotlin's string extensions. Trailing int arguments named
 * defaultsMask mark the defaulted Kotlin arguments (start index 0, case-sensitive, no limit).
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isBlank(CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean contains(String text, CharSequence part) {
        return text.contains(part);
    }

    public static boolean contains(String text, char c) {
        return text.indexOf(c) >= 0;
    }

    public static boolean containsChar(String text, char c) {
        return contains(text, c);
    }

    public static boolean hasChar(String text, char c) {
        return contains(text, c);
    }

    public static boolean startsWith(String text, char c) {
        return !text.isEmpty() && text.charAt(0) == c;
    }

    public static int indexOf(String text, String part, int from, int defaultsMask) {
        return text.indexOf(part, from);
    }

    public static int indexOfFrom(String text, String part, int from, int defaultsMask) {
        return text.indexOf(part, from);
    }

    public static int indexOf(String text, char c, int defaultsMask) {
        return text.indexOf(c);
    }

    public static int indexOfChar(String text, char c, int defaultsMask) {
        return text.indexOf(c);
    }

    public static int findChar(String text, char c, int defaultsMask) {
        return text.indexOf(c);
    }

    public static int lastIndex(CharSequence text) {
        return text.length() - 1;
    }

    public static void requireNonNegative(int n) {
        if (n < 0) {
            throw new IllegalArgumentException("Requested character count " + n + " is less than zero.");
        }
    }

    /** The first n characters, or all of a shorter text. */
    public static String take(int n, String text) {
        requireNonNegative(n);
        return text.substring(0, Math.min(n, text.length()));
    }

    public static String takeFirst(int n, String text) {
        return take(n, text);
    }

    public static String firstChars(int n, String text) {
        return take(n, text);
    }

    public static String truncate(int n, String text) {
        return take(n, text);
    }

    public static String limitLength(int n, String text) {
        return take(n, text);
    }

    public static String fit(int n, String text) {
        return take(n, text);
    }

    /** Pads with leading zeros to length n. */
    public static String padStart(int n, String text) {
        StringBuilder out = new StringBuilder();
        for (int i = text.length(); i < n; i++) {
            out.append('0');
        }
        return out.append(text).toString();
    }

    /** Consecutive pieces of n characters, the last one possibly shorter. */
    public static ArrayList chunked(int n, String text) {
        ArrayList pieces = new ArrayList();
        for (int i = 0; i < text.length(); i += n) {
            pieces.add(text.substring(i, Math.min(i + n, text.length())));
        }
        return pieces;
    }

    public static ArrayList splitEvery(int n, String text) {
        return chunked(n, text);
    }

    public static CharSequence trim(String text) {
        return text.trim();
    }

    public static CharSequence strip(String text) {
        return text.trim();
    }

    /** Drops the given characters from both ends. */
    public static String trim(String text, char a, char b) {
        int start = 0;
        int end = text.length();
        while (start < end && (text.charAt(start) == a || text.charAt(start) == b)) {
            start++;
        }
        while (end > start && (text.charAt(end - 1) == a || text.charAt(end - 1) == b)) {
            end--;
        }
        return text.substring(start, end);
    }

    /** Drops c from both ends. */
    public static String stripEdges(String text, char c) {
        return trim(text, c, c);
    }

    public static List splitCells(CharSequence text, char[] delimiters, int limit, int defaultsMask) {
        return split(text, delimiters, limit, defaultsMask);
    }

    public static String trimChars(String text, char a, char b) {
        return trim(text, a, b);
    }

    public static String removePrefix(String text, String prefix) {
        return text.startsWith(prefix) ? text.substring(prefix.length()) : text;
    }

    public static String stripPrefix(String text, String prefix) {
        return removePrefix(text, prefix);
    }

    public static String substringBefore(String text, char c) {
        int index = text.indexOf(c);
        return index < 0 ? text : text.substring(0, index);
    }

    public static String replace(String text, String old, String replacement) {
        return text.replace(old, replacement);
    }

    public static List lines(String text) {
        return Arrays.asList(text.split("\r\n|\n|\r", -1));
    }

    /** Splits at every one of the delimiter strings, keeping empty pieces. */
    public static List split(String text, String[] delimiters) {
        List pieces = new ArrayList();
        int start = 0;
        int i = 0;
        while (i <= text.length()) {
            String found = null;
            for (String d : delimiters) {
                if (!d.isEmpty() && text.startsWith(d, i)) {
                    found = d;
                    break;
                }
            }
            if (found != null) {
                pieces.add(text.substring(start, i));
                i += found.length();
                start = i;
            } else {
                i++;
            }
        }
        pieces.add(text.substring(start));
        return pieces;
    }

    public static List splitByDelimiters(String text, String[] delimiters) {
        return split(text, delimiters);
    }

    /** Splits at every one of the delimiter characters, keeping empty pieces. */
    public static List split(CharSequence text, char[] delimiters, int limit, int defaultsMask) {
        List pieces = new ArrayList();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            for (char d : delimiters) {
                if (c == d) {
                    pieces.add(text.subSequence(start, i).toString());
                    start = i + 1;
                    break;
                }
            }
        }
        pieces.add(text.subSequence(start, text.length()).toString());
        return pieces;
    }

    /** The lowercase hex of the bytes, cut to its first n characters. */
    public static String encodeTruncated(int n, byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return take(n, hex.toString());
    }
}
