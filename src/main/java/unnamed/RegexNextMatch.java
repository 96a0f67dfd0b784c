/*
 * Finds the match after a given one by running a fresh matcher of the same pattern on the same
 * input. The search starts at the previous end, or one character later after an empty match. It
 * returns null once past the input or when nothing further matches.
 */
package unnamed;

import java.util.regex.Matcher;

public final class RegexNextMatch extends ReflectiveCall implements Action2 {
    public static final RegexNextMatch NEXT = new RegexNextMatch(1, MatcherMatchResult.class, "next", "next()Lkotlin/text/MatchResult;");

    @Override
    public final Object invoke(Object obj) {
        MatcherMatchResult matchResult = (MatcherMatchResult) obj;
        matchResult.getClass();
        CharSequence charSequence = matchResult.input;
        int start = matchResult.matcher.end();
        // an empty match moves on by one character so the search cannot stall
        if (matchResult.matcher.end() == matchResult.matcher.start()) {
            start++;
        }
        // Matcher.find(int) throws for a start beyond the length; for example, an empty match
        // ending at 2 in "ab" gives start 3, so the method returns null.
        if (start <= charSequence.length()) {
            Matcher nextMatcher = matchResult.matcher.pattern().matcher(charSequence);
            nextMatcher.getClass();
            if (nextMatcher.find(start)) {
                return new MatcherMatchResult(nextMatcher, charSequence);
            }
        }
        return null;
    }

    public RegexNextMatch(int i, Class cls, String str, String str2) {
        super(i, cls, str, str2);
    }
}
