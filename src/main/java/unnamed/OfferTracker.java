package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Paces the offers sent to the people at the live table: one attempt in flight per offer name, a
 * failed attempt retried after a delay that doubles up to a ceiling, a delivered one repeated only
 * after the ceiling. A new live table starts afresh.
 */
public final class OfferTracker {
    public static final long FIRST_DELAY_MS = 2000L;
    public static final long MAX_DELAY_MS = 60000L;

    /** Offer name to its retry window. */
    public final LinkedHashMap pending = new LinkedHashMap();
    public LiveTableHandle current;

    /** The offers of the map that are due now; each is marked in flight until its result. */
    public final synchronized List collectDue(LiveTableHandle handle, long now, Map offers) {
        if (current != handle) {
            pending.clear();
            current = handle;
        }
        pending.keySet().retainAll(offers.keySet());
        ArrayList due = new ArrayList();
        for (Object key : offers.keySet()) {
            String name = (String) key;
            TimeWindow window = (TimeWindow) pending.get(name);
            if (window == null) {
                window = new TimeWindow(now, FIRST_DELAY_MS, MAX_DELAY_MS);
                pending.put(name, window);
            }
            if (window.handler != null || (window.nextTime != null && now < window.nextTime)) {
                continue;
            }
            SessionRecord record = new SessionRecord(name, window, now);
            window.handler = record;
            window.lastAttempt = now;
            due.add(record);
        }
        return due;
    }

    /** Ends the attempt of record; false when it was no longer the one in flight. */
    public final synchronized boolean markResult(SessionRecord record, boolean delivered, long now) {
        TimeWindow window = record.target;
        if (pending.get(record.name) != window || window.handler != record) {
            return false;
        }
        window.handler = null;
        if (delivered) {
            window.currentDelay = window.initialDelay;
            window.nextTime = now + window.maxDelay;
        } else {
            window.nextTime = now + window.currentDelay;
            window.currentDelay = Math.min(window.currentDelay * 2, window.maxDelay);
        }
        return true;
    }

    /** Records whether the offer's rows were loaded, and tells whether the attempt is still current. */
    public final boolean offer(SessionRecord record, boolean loaded, long now) {
        return markResult(record, loaded, now);
    }
}
