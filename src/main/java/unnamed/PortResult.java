/*
 * Immutable result that pairs a disposition string and a PortStatus with a list of outgoing items
 * and metadata about the inbound transport attempt. equals, hashCode and toString all cover the
 * four fields.
 */
package unnamed;

import java.util.List;

public final class PortResult {
    public final String disposition;
    public final PortStatus status;
    /**
     * Raw List, so the element type is not checked here; equality and hashing defer to the list's
     * own implementations.
     */
    public final List outgoing;
    /**
     * May be null; hashCode counts a null attempt as 0.
     */
    public final B1TransportAttemptMetadata inboundTransportAttempt;

    public PortResult(String disposition, PortStatus status, List outgoing, B1TransportAttemptMetadata inboundTransportAttempt) {
        this.disposition = disposition;
        this.status = status;
        this.outgoing = outgoing;
        this.inboundTransportAttempt = inboundTransportAttempt;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof PortResult)) {
            return false;
        } else {
            PortResult that = (PortResult)other;
            // disposition and status are dereferenced directly, so equals and hashCode need both
            // to be non-null.
            if (!this.disposition.equals(that.disposition)) {
                return false;
            } else if (!this.status.equals(that.status)) {
                return false;
            } else if (!Objects2.areEqual(this.outgoing, that.outgoing)) {
                return false;
            } else {
                return Objects2.areEqual(this.inboundTransportAttempt, that.inboundTransportAttempt);
            }
        }
    }

    @Override
    public final int hashCode() {
        int hash = this.disposition.hashCode();
        // Status is folded in as hash*31 + status, and the sum is multiplied by 31 again before
        // ResourceUtils.hashMix mixes in outgoing.
        hash = (hash * 31 + this.status.hashCode()) * 31;
        hash = ResourceUtils.hashMix(this.outgoing, hash, 31);
        B1TransportAttemptMetadata attempt = this.inboundTransportAttempt;
        return hash + (attempt == null ? 0 : attempt.hashCode());
    }

    @Override
    public final String toString() {
        return "B1PortResult(disposition=" + this.disposition + ", status=" + this.status + ", outgoing=" + this.outgoing + ", inboundTransportAttempt=" + this.inboundTransportAttempt + ")";
    }
}
