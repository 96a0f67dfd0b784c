/*
 * Keeps process-wide statistics in static state: a peak value per name for at most 32 names, a log
 * of recent slow events capped at 32, and a peak for each of two levels named thumb and detail.
 * recordLevel and recordEvent are synchronized on the instance while the state is static, so
 * callers use INSTANCE to share one lock.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.List;

public final class StatsRegistry {
    public static final StatsRegistry INSTANCE = new StatsRegistry();
    public static final LinkedHashMap liveCache;
    public static final BoundedDeque recentEvents;
    public static final List levels;

    static {
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        liveCache = linkedHashMap;
        BoundedDeque eventDeque = new BoundedDeque();
        recentEvents = eventDeque;
        ValuePair[] pairs = new ValuePair[2];
        LevelStats thumbStats = new LevelStats();
        pairs[0] = new ValuePair("thumb", thumbStats);
        LevelStats detailStats = new LevelStats();
        pairs[1] = new ValuePair("detail", detailStats);
        levels = Lists.listOf(pairs);
    }

    public static MutableLong entryFor(String str) {
        // Names are cut to 24 characters first, so names that share their first 24 characters
        // share one entry.
        String name = StringUtils.truncate(24, str);
        LinkedHashMap linkedHashMap = liveCache;
        MutableLong entry = (MutableLong) linkedHashMap.get(name);
        if (entry == null) {
            // Once 32 names are stored, a new name gets null and is not tracked, while names
            // already stored still update.
            if (linkedHashMap.size() >= 32) {
                return null;
            }
            entry = new MutableLong();
            linkedHashMap.put(name, entry);
        }
        return entry;
    }

    public static LevelStats levelFor(int i) {
        int index;
        // Level 0 maps to thumb, and every other value, negative ones included, maps to detail.
        if (i == 0) {
            index = 0;
        } else {
            index = 1;
        }
        return (LevelStats) ((ValuePair) levels.get(index)).second;
    }

    public final synchronized void recordLevel(int i, long j, ReplyStatus status, boolean z) {
        LevelStats stats = levelFor(i);
        stats.getClass();
        int ordinal = status.ordinal();
        // Only ordinals 0 to 5 pass, and any other status throws before the peak changes.
        if (ordinal != 0 && ordinal != 1 && ordinal != 2 && ordinal != 3 && ordinal != 4 && ordinal != 5) {
            throw new PagesException(0);
        }
        if (j > stats.peak) {
            stats.peak = j;
        }
    }

    public final synchronized void recordEvent(String str, int i, int i2, long j, boolean z, String str2) {
        str.getClass();
        str2.getClass();
        MutableLong entry = entryFor(str);
        if (entry != null && j > entry.value) {
            entry.value = j;
        }
        // Only values of at least 1000 enter the recent-event log.
        if (j >= 1000) {
            BoundedDeque events = recentEvents;
            Object registry = ChannelRegistry.DEFAULT;
            StringUtils.truncate(24, str);
            StringUtils.truncate(40, str2);
            events.addLast(new ChannelRegistry(13));
            // The oldest entries are removed until at most 32 remain.
            while (true) {
                BoundedDeque deque = recentEvents;
                if (deque.count <= 32) {
                    return;
                }
                deque.removeFirst();
            }
        }
    }
}
