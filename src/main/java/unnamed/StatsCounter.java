/*
 * Counts events in one shared map keyed by operation, fitted host and size bucket; once 128 keys
 * exist, new keys are dropped while known ones keep counting.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class StatsCounter {
    public final LinkedHashMap counts = new LinkedHashMap();
    public static final StatsCounter INSTANCE = new StatsCounter();

    public final void record(int bytes, String op, String host) {
        String padded = StringUtils.fit(48, host);
        // Adds 16 then rounds up to a 1024 step: 1000 bytes gives 1024, 1008 gives 2048.
        int bucket = (bytes + 1040) / 1024 * 1024;
        String key = new StringBuilder(op).append(":").append(padded).append(":").append(bucket).toString();
        LinkedHashMap<String, Long> counts = this.counts;
        Long current = counts.get((Object) key);
        if (current != null) {
            counts.put(key, Long.valueOf(current.longValue() + 1));
        } else if (counts.size() < 128) {
            counts.put(key, 1L);
        }
    }
}
