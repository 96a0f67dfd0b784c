package unnamed;

import java.util.Set;

/**
 * What a social proposal on a table may carry: the keys it may set, and the longest text (in code
 * points) any of them may take.
 */
public final class RuleSet {
    public final Set keys;
    public final int maxLength;

    public RuleSet(Set keys, int maxLength) {
        this.keys = keys;
        this.maxLength = maxLength;
    }

    /** Whether key may be proposed with value: a known key and a non-blank text within the limit. */
    public final boolean admits(Object key, Object value) {
        if (!this.keys.contains(key) || !(value instanceof String)) {
            return false;
        }
        String text = (String) value;
        return !text.trim().isEmpty() && text.codePointCount(0, text.length()) <= this.maxLength;
    }
}
