package unnamed;

import java.util.Map;

/**
 * The shared empty map under another name.
 */
public final class EmptyMapping {
    public static final Map INSTANCE = Empty2.INSTANCE;

    private EmptyMapping() {
    }
}
