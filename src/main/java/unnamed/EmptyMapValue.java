package unnamed;

import java.util.Map;

/** The shared empty read-only map. */
public final class EmptyMapValue {
    public static final Map INSTANCE = EmptyMap.INSTANCE;

    private EmptyMapValue() {
    }
}
