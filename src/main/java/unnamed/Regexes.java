package unnamed;

/** Whole-text regular expression matches. */
public final class Regexes {
    private Regexes() {
    }

    public static boolean matches(String regex, String text) {
        return HashUtil.matches(regex, text);
    }
}
