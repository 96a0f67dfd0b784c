package unnamed;

import java.util.Set;

/**
 * A named rule over candidate strings, as MultiOperationTask's name check reads it. Nothing else
 * shows its shape, so this is the plainest form: the listed candidates match, and a rule that
 * lists none allows any.
 */
public final class NamedRule {
    public final String name;
    public final Set accepted;

    public NamedRule(String name, Set accepted) {
        this.name = name;
        this.accepted = accepted;
    }

    public final boolean matches(String candidate) {
        return this.accepted.contains(candidate);
    }

    public final boolean allowsAny() {
        return this.accepted.isEmpty();
    }
}
