/*
 * Serializable wrapper around a java.util.regex.Pattern. The String constructor compiles the regex
 * and sets kind 1, while the no-argument constructor sets kind 0 and leaves pattern unset. matches
 * tests the whole input through Matcher.matches, and findAll returns a lazy iterable of successive
 * matches.
 */
package unnamed;

import java.io.Serializable;
import java.util.regex.Pattern;

public class RegexPattern implements Serializable {

    public final int kind;
    public Object pattern;

    public RegexPattern() {
        this.kind = 0;
    }

    /**
     * An invalid regex throws PatternSyntaxException here, at construction, not at first use.
     */
    public RegexPattern(final String regex) {
        this.kind = 1;
        final Pattern compile;
        (compile = Pattern.compile(regex)).getClass();
        this.pattern = compile;
    }

    /**
     * The whole sequence must match: "a+" matches "aaa" but not "aab". A null input throws
     * NullPointerException.
     */
    public boolean matches(final CharSequence charSequence) {
        charSequence.getClass();
        return ((Pattern)this.pattern).matcher(charSequence).matches();
    }

    public boolean matches2(final CharSequence charSequence) {
        return matches(charSequence);
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            case 0: {
                // For kind 0, String.valueOf prints "null" while pattern is unset.
                return String.valueOf(this.pattern);
            }
            default: {
                final String string;
                (string = ((Pattern)this.pattern).toString()).getClass();
                return string;
            }
        }
    }

    public static TransformedIterable findAll(final RegexPattern regexPattern, final String s) {
        regexPattern.getClass();
        s.getClass();
        if (s.length() < 0) {
            throw new IndexOutOfBoundsException("Start index out of bounds: 0, input length: " + s.length());
        }
        // Iteration starts at index 0 and advances with RegexNextMatch.NEXT.
        Condition startAt = new Condition(regexPattern, s, 28);
        RegexNextMatch regexNextMatch = RegexNextMatch.NEXT;
        return new TransformedIterable(startAt, regexNextMatch, 0);
    }

}
