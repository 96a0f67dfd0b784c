package unnamed;

/** Whole-text regular expression matches. */
public final class RegexUtil {
    private RegexUtil() {
    }

    public static boolean matches(String regex, String text) {
        return HashUtil.matches(regex, text);
    }

    /** Matches the last argument; the middle one is the same text. */
    public static boolean matches(String regex, String text, String target) {
        return HashUtil.matches(regex, text, target);
    }
}
