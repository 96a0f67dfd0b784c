package unnamed;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.Set;

/**
 * The shared empty map (Kotlin's EmptyMap).
 */
public final class Empty2 extends AbstractMap implements Serializable {
    public static final Empty2 INSTANCE = new Empty2();
    public static final Empty2 EMPTY = INSTANCE;
    public static final Empty2 MAP = INSTANCE;
    /** The empty set that error descriptions start from, as TableActionReasonUpdater passes it. */
    public static final java.util.Set config = EmptySet.INSTANCE;

    private Empty2() {
    }

    @Override
    public Set entrySet() {
        return Collections.emptySet();
    }

    @Override
    public String toString() {
        return "{}";
    }
}
