/*
 * Holds a list of gifts and an optional failure, and gives them value-style equality, hashing and
 * a printable form.
 */
package unnamed;

import java.util.ArrayList;

/** The gifts reopened, plus the failure met while reopening, if any. */
final public class ReopenedResult {
    public final ArrayList gifts;
    public final Exception failure;

    public ReopenedResult(ArrayList gifts, Exception failure){
        this.gifts = gifts; this.failure = failure;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ReopenedResult)) return false;
        ReopenedResult r = (ReopenedResult) other;
        // ArrayList.equals compares the gifts in order, element by element.
        return gifts.equals(r.gifts) && Objects2.equal(failure, r.failure);
    }

    @Override
    public final int hashCode() {
        int h = gifts.hashCode();
        // Example: gifts with hash 7 and no failure give 7 * 31 + 0 = 217.
        return h * 31 + (failure == null ? 0 : failure.hashCode());
    }

    @Override
    public final String toString() {
        return "Reopened(gifts=" + gifts + ", failure=" + failure + ')';
    }
}
