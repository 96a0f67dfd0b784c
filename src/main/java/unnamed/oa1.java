package unnamed;

import java.util.regex.Pattern;

/**
 * One obfuscated name for two small things: a mutable reference a lambda captures (Kotlin's
 * Ref.ObjectRef, its element in T), and a regular expression (new oa1(pattern), b tests a whole
 * text against it).
 */
public final class oa1 {
    public Object T;
    private final Pattern pattern;

    public oa1() {
        this.pattern = null;
    }

    public oa1(String regex) {
        this.pattern = Pattern.compile(regex);
    }

    /** Whether the whole text matches the expression. */
    public boolean b(CharSequence text) {
        return pattern.matcher(text).matches();
    }

    @Override
    public String toString() {
        return pattern != null ? pattern.pattern() : String.valueOf(T);
    }
}
