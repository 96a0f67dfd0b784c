package unnamed;

import java.util.Map;

/**
 * The shared empty map under another name.
 */
public final class EmptyMap {
    public static final Map INSTANCE = Empty2.INSTANCE;
    public static final Map EMPTY = Empty2.INSTANCE;

    private EmptyMap() {
    }
}
