package unnamed;

import java.util.Map;

/** Named non-negative usage counters, stored as one canonical CBOR map. */
public final class UsageCounters {
    /** The bounds of the stored counters map. */
    public static final CborOptions OPTIONS = new CborOptions(2, 512, 16384);

    public final Map counters;

    public UsageCounters(Map counters) {
        this.counters = counters;
    }
}
