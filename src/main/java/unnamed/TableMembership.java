package unnamed;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Which contacts sit at the current table and which are still invited to it, by contact id. Both
 * sets are read-only copies.
 */
public final class TableMembership {
    public final Set current;
    public final Set pending;

    public TableMembership(Set current, Set pending) {
        this.current = Collections.unmodifiableSet(new LinkedHashSet(current));
        this.pending = Collections.unmodifiableSet(new LinkedHashSet(pending));
    }

    @Override
    public String toString() {
        return "TableMembership(current=" + current.size() + ", pending=" + pending.size() + ")";
    }
}
