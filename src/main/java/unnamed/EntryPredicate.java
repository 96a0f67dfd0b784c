package unnamed;

import java.util.function.Predicate;

/**
 * A Predicate over a Transform that answers a Boolean: Kotlin's removeIf { ... } adapter. Mode 4
 * is the notification listener's stale-entry filter; the mode only names the call site. Mode 13,
 * built without a Transform, is the lane cache's idle filter: a lane entry none of whose slots
 * holds a file or is wanted.
 */
public final class EntryPredicate implements Predicate {
    public final Transform test;
    public final int mode;

    public EntryPredicate(Transform test, int mode) {
        this.test = test;
        this.mode = mode;
    }

    public EntryPredicate(int mode) {
        this(null, mode);
    }

    @Override
    public final boolean test(Object value) {
        if (this.test == null && this.mode == 13) {
            LaneEntry entry = (LaneEntry) value;
            return isIdle(entry.primary) && isIdle(entry.secondary);
        }
        return (Boolean) this.test.invoke(value);
    }

    private static boolean isIdle(LaneSlot slot) {
        return slot.path == null && slot.handle == null && slot.demand == 0 && slot.state != LaneState.FETCHING;
    }
}
