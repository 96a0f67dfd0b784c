package unnamed;

import java.util.regex.Pattern;

/**
 * Two small things under one name: a mutable reference a lambda captures (Kotlin's
 * Ref.ObjectRef, its element in T), and a regular expression (new RefOrRegex(pattern), b tests a whole
 * text against it).
 */
public final class RefOrRegex {
    public Object T;
    private final Pattern pattern;

    public RefOrRegex() {
        this.pattern = null;
    }

    public RefOrRegex(String regex) {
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
