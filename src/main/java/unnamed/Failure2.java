/*
 * Holds a failure record for a lane with final fields, and reports it as a Span whose start is
 * epoch and whose end is listener. Equality and hashing cover all four fields, and toString prints
 * them under the label Failed.
 */
package unnamed;

public final class Failure2 implements Span {

    public final Lane lane;

    public final long epoch;

    public final long listener;

    public final boolean beforeRelay;

    public Failure2(final Lane lane, final long epoch, final long listener, final boolean beforeRelay) {
        this.lane = lane;
        this.epoch = epoch;
        this.listener = listener;
        this.beforeRelay = beforeRelay;
    }

    @Override
    public final long start() {
        // Span start maps to epoch, so callers that order spans sort on this field.
        return this.epoch;
    }

    @Override
    public final long end() {
        return this.listener;
    }

    @Override
    public final Lane getRange() {
        return this.lane;
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Failure2)) {
            return false;
        } else {
            // Fields are checked in declaration order and the first mismatch decides, with lane
            // compared through Objects2.equal.
            final Failure2 it = (Failure2) other;
            if (!Objects2.equal(this.lane, it.lane)) {
                return false;
            } else if (this.epoch != it.epoch) {
                return false;
            } else if (this.listener != it.listener) {
                return false;
            } else {
                return this.beforeRelay == it.beforeRelay;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Mixes lane, epoch and listener with factor 31 and then adds the beforeRelay hash, so
        // equal objects hash alike; lane.hashCode() is called directly, so a null lane throws
        // here.
        return Boolean.hashCode(this.beforeRelay) + HashUtil.hashLong(HashUtil.hashLong(this.lane.hashCode() * 31, 31, this.epoch), 31, this.listener);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Failed(");
        builder.append("lane=").append(this.lane).append(", ");
        builder.append("epoch=").append(this.epoch).append(", ");
        builder.append("listener=").append(this.listener).append(", ");
        builder.append("beforeRelay=").append(this.beforeRelay).append(')');
        return builder.toString();
    }
}
