package unnamed;


/**
 * A quiet demand in flight: the message, the session epoch it was made in and the monotonic
 * deadline (nanoseconds) after which it lapses.
 */
public final class PendingDemand {
    public final ControlMessage message;
    // Some callers read the message as input.
    public final ControlMessage input;
    public final long epoch;
    public final long deadline;

    public PendingDemand(ControlMessage message, long epoch, long deadline) {
        this.message = this.input = message;
        this.epoch = epoch;
        this.deadline = deadline;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PendingDemand)) {
            return false;
        }
        PendingDemand that = (PendingDemand) other;
        return message.equals(that.message) && epoch == that.epoch && deadline == that.deadline;
    }

    @Override
    public final int hashCode() {
        return (message.hashCode() * 31 + Long.hashCode(epoch)) * 31 + Long.hashCode(deadline);
    }

    @Override
    public final String toString() {
        return "PendingDemand(" + message + ", epoch=" + epoch + ")";
    }
}
