package unnamed;

/** A compiled regular expression (Kotlin's Regex), under the name some callers use. */
public final class RegexMatcher extends RegexPattern {
    public RegexMatcher(String regex) {
        super(regex);
    }
}
