/*
 * Keeps each id whose last-seen value is less than 180 below now, in list order, then hands the
 * matches to ListUtil.take with 6; ids missing from the map are dropped.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class RecentIdFilter {
    public static final RegexPattern HEX_ID_PATTERN = new RegexPattern("[0-9a-f]{16,128}");

    public static List<String> filterRecent(final ArrayList strings, final Map lastSeen, final long now) {
        final ArrayList recent = new ArrayList<String>();
        for (final Object element : strings) {
            final String key = (String) element;
            // A null element throws NullPointerException here.
            key.getClass();
            final Number number = (Long) lastSeen.get(key);
            // With now at 1000, a last-seen value of 850 gives 150 and is kept, while 820 gives
            // 180 and is dropped.
            if (number != null && now - number.longValue() < 180L) {
                recent.add(element);
            }
        }
        return ListUtil.take(recent, 6);
    }
}
