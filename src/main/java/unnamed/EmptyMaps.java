package unnamed;

import java.util.Map;

/**
 * The shared empty map under another name.
 */
public final class EmptyMaps {
    public static final Map EMPTY = Empty2.INSTANCE;

    private EmptyMaps() {
    }
}
