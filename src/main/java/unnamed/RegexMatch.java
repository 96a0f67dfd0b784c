package unnamed;

import java.util.regex.Matcher;

/** A successful whole-text match, under the name some callers use. */
public final class RegexMatch extends MatcherMatchResult {
    public RegexMatch(Matcher matcher, CharSequence input) {
        super(matcher, input);
    }
}
