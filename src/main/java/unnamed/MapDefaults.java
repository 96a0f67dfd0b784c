package unnamed;

import java.util.Collections;
import java.util.Map;

/**
 * Shared read-only defaults for map fields that start out empty.
 */
public final class MapDefaults {
    public static final Map EMPTY = Collections.emptyMap();

    private MapDefaults() {
    }
}
