/*
 * Immutable value record for one demand negotiation. It stores eight constructor arguments and
 * fills six more public fields from them, so other readers can use their own names for the same
 * values. Equality and hashing use only the eight primary fields. The other six are derived from
 * those, so two states that match on the primaries also match on every field.
 */
package unnamed;

public final class ControlDemandState {
    public final boolean negotiated;
    public final int outbound;
    public final int inbound;
    public final long timeoutMillis;
    public final String label;
    public final boolean enabled;
    public final boolean active;
    public final int limit;
    // A negotiated state has accepted the demand, and its label is the local digest.
    public final boolean accepted;
    public final String digest;
    // The relation coordinator reads the same state as open, peerId, inFlight (unacknowledged
    // outbox) and pending (incoming records awaiting acknowledgement).
    public final boolean open;
    public final String peerId;
    public final int inFlight;
    public final int pending;

    public ControlDemandState(boolean negotiated, int outbound, int inbound, long timeoutMillis, String label, boolean enabled, boolean active, int limit) {
        this.negotiated = negotiated;
        this.outbound = outbound;
        this.inbound = inbound;
        this.timeoutMillis = timeoutMillis;
        this.label = label;
        this.enabled = enabled;
        this.active = active;
        this.limit = limit;
        // The alias fields are set from the arguments rather than passed in, so they can never
        // disagree with negotiated, label, outbound and inbound.
        this.accepted = negotiated;
        this.digest = label;
        this.open = negotiated;
        this.peerId = label;
        this.inFlight = outbound;
        this.pending = inbound;
    }

    @Override
    public final boolean equals(Object other) {
        // The same object is equal at once. A different object must be a ControlDemandState and
        // match all eight primary fields, with label compared through Objects2.equal.
        if (this != other) {
            if (!(other instanceof ControlDemandState)) {
                return false;
            }
            ControlDemandState controlDemandState = (ControlDemandState) other;
            if (this.negotiated != controlDemandState.negotiated || this.outbound != controlDemandState.outbound || this.inbound != controlDemandState.inbound || this.timeoutMillis != controlDemandState.timeoutMillis || !Objects2.equal(this.label, controlDemandState.label) || this.enabled != controlDemandState.enabled || this.active != controlDemandState.active || this.limit != controlDemandState.limit) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash folds in negotiated, outbound, inbound, timeoutMillis, label, enabled and
        // active in that order, with a null label giving 0, and adds the hash of limit last. It
        // reads the same eight fields that equals compares.
        int hashInts = HashUtil.hashInts(this.outbound, Boolean.hashCode(this.negotiated) * 31, 31);
        int hashLong = HashUtil.hashLong(HashUtil.hashInts(this.inbound, hashInts, 31), 31, this.timeoutMillis);
        String label = this.label;
        return Integer.hashCode(this.limit) + HashUtil.hashBoolean(HashUtil.hashBoolean((hashLong + (label == null ? 0 : label.hashCode())) * 31, 31, this.enabled),
                31, this.active);
    }

    @Override
    public final String toString() {
        // Only negotiated, outbound and inbound appear in the text; label, the timeout, both flags
        // and limit are left out.
        return "ControlDemandState(negotiated=" + this.negotiated + ", outbound=" + this.outbound + ", inbound=" + this.inbound + ")";
    }
}
