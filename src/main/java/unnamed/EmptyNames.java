package unnamed;

import java.util.Set;

/** The shared empty read-only set of names. */
public final class EmptyNames {
    public static final Set INSTANCE = EmptySet.INSTANCE;

    private EmptyNames() {
    }
}
