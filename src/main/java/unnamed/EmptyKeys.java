package unnamed;

import java.util.Set;

/**
 * The shared empty set under another name.
 */
public final class EmptyKeys {
    public static final Set INSTANCE = EmptySet.INSTANCE;
    public static final Set EMPTY = EmptySet.INSTANCE;

    private EmptyKeys() {
    }
}
