package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits text on any of the given delimiter characters, as Kotlin's split with default
 * arguments: empty parts are kept, and a limit of 0 means no limit. mask marks which of the
 * optional arguments the caller left at their defaults; with a positive limit the last part
 * holds the rest of the text.
 */
public final class StringSplitter {
    private StringSplitter() {
    }

    public static List<String> split(CharSequence text, char[] delimiters, int limit, int mask) {
        int max = (mask & 4) != 0 ? 0 : limit;
        if (max < 0) {
            throw new IllegalArgumentException("Limit must be non-negative, but was " + max);
        }
        ArrayList<String> parts = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            if (max > 0 && parts.size() == max - 1) {
                break;
            }
            char c = text.charAt(i);
            for (char d : delimiters) {
                if (c == d) {
                    parts.add(text.subSequence(start, i).toString());
                    start = i + 1;
                    break;
                }
            }
        }
        parts.add(text.subSequence(start, text.length()).toString());
        return parts;
    }
}
