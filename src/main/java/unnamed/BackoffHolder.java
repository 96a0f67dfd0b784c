package unnamed;

import java.util.HashMap;

/**
 * Retry timers by id. Each TimedCounter keeps when the first attempt started (createdAt), when the
 * next one is due (updatedAt) and how many attempts failed (count); callers lock this holder while
 * they read or change a timer. A failed attempt waits DELAYS[min(failures, 4)] plus jitter.
 */
public final class BackoffHolder {
    public static final long[] DELAYS = {5000L, 15000L, 30000L, 60000L, 120000L};

    public final HashMap entries = new HashMap();
    public final JitterSource jitter = new JitterSource();
    public final int mode;

    public BackoffHolder(int mode) {
        this.mode = mode;
    }

    /** True while the id has a timer whose next attempt is not yet due. */
    public final synchronized boolean isBackedOff(String id) {
        TimedCounter timer = (TimedCounter) this.entries.get(id);
        return timer != null && ((Number) MonotonicClock.INSTANCE.now()).longValue() < timer.updatedAt;
    }

    /** True while the id has a timer. */
    public final synchronized boolean contains(String id) {
        return this.entries.containsKey(id);
    }

    /** Drops the id's timer, so its next attempt starts a new retry window. */
    public final synchronized void forget(String id) {
        this.entries.remove(id);
    }
}
