package unnamed;

import java.util.Set;

/** The shared empty read-only set. */
public final class NoElements {
    public static final Set INSTANCE = EmptySet.INSTANCE;

    private NoElements() {
    }
}
