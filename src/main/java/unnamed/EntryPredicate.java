package unnamed;

import java.util.function.Predicate;

/**
 * A Predicate over a Transform that answers a Boolean: Kotlin's removeIf { ... } adapter. Mode 4
 * is the notification listener's stale-entry filter; the mode only names the call site.
 */
public final class EntryPredicate implements Predicate {
    public final Transform test;
    public final int mode;

    public EntryPredicate(Transform test, int mode) {
        this.test = test;
        this.mode = mode;
    }

    @Override
    public final boolean test(Object value) {
        return (Boolean) this.test.invoke(value);
    }
}
