package unnamed;

import java.util.Set;

/** The contact paths seated at the current table and those with a pending table invitation. */
public final class ContactSets {
    public final Set<String> current;
    public final Set<String> pending;

    public ContactSets(Set<String> current, Set<String> pending) {
        this.current = current;
        this.pending = pending;
    }
}
