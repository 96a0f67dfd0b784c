package unnamed;

import java.util.Collections;
import java.util.Map;

/**
 * One stored revision of the recovery activity log: for each key, the day it was last seen active.
 * CODEC bounds its canonical CBOR form (a flat map of text keys to integers that fits one store
 * entry).
 */
public final class ActivitySnapshot {
    public static final CborOptions CODEC = new CborOptions(2, 8193, 65536);

    public final Map entries;

    public ActivitySnapshot(Map entries) {
        this.entries = Collections.unmodifiableMap(entries);
    }
}
