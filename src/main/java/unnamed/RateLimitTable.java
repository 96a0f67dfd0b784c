/*
 * Holds an ordered map of entries plus one shared CborOptions(2, 1100, 65536) default.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class RateLimitTable {
    public final LinkedHashMap entries;
    public static final CborOptions DEFAULT_LIMITS = new CborOptions(2, 1100, 65536);

    public RateLimitTable(LinkedHashMap entries) {
        this.entries = entries;
    }
}
