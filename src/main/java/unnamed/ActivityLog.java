package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The recovery activity log's rules: which keys it records, and which count as active. A key
 * seen 180 days or more before today is inactive, the same bound the sync job closes inboxes at;
 * a key with no entry has never been seen inactive and counts as active.
 */
public final class ActivityLog {
    public static final RegexPattern KEY_PATTERN = RecentIdFilter.HEX_ID_PATTERN;
    public static final long INACTIVE_DAYS = 180L;

    private ActivityLog() {
    }

    /** The keys, in their order, that are still active on the given day. */
    public static List activeKeys(Iterable keys, Map lastSeen, long today) {
        ArrayList active = new ArrayList();
        for (Object key : keys) {
            Long seen = (Long) lastSeen.get(key);
            if (seen == null || today - seen.longValue() < INACTIVE_DAYS) {
                active.add(key);
            }
        }
        return active;
    }
}
