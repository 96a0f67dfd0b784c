/*
 * Immutable value holding one coordinator outcome: the offer stage, a disposition string, a
 * status, the outgoing list and an optional inbound transport attempt. equals and hashCode both
 * cover all five fields, so results can be compared or used as keys.
 */
package unnamed;

import java.util.List;

public final class CoordinatorResult {
    public final OfferStage command;
    public final String disposition;
    public final B1CoordinatorStatus status;
    public final List outgoing;
    public final B1TransportAttemptMetadata inboundTransportAttempt;

    public CoordinatorResult(OfferStage command, String disposition, B1CoordinatorStatus status, List outgoing, B1TransportAttemptMetadata inboundTransportAttempt) {
        this.command = command;
        this.disposition = disposition;
        this.status = status;
        this.outgoing = outgoing;
        this.inboundTransportAttempt = inboundTransportAttempt;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof CoordinatorResult)) return false;
            CoordinatorResult o = (CoordinatorResult) other;
            // command is compared by reference, so two results are equal only when they hold the
            // same OfferStage instance.
            if (command != o.command) return false;
            if (!disposition.equals(o.disposition)) return false;
            if (!Objects2.areEqual(status, o.status)) return false;
            if (!Objects2.areEqual(outgoing, o.outgoing)) return false;
            if (!Objects2.areEqual(inboundTransportAttempt, o.inboundTransportAttempt)) return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Each field is folded in with the 31-multiplier pattern. inboundTransportAttempt is the
        // only field checked for null here, and it adds 0 when absent, which keeps hashCode
        // consistent with equals.
        int hash = HashUtil.hashString(command.hashCode() * 31, 31, disposition);
        hash = (status.hashCode() + hash) * 31;
        hash = ResourceUtils.hashMix(outgoing, hash, 31);
        B1TransportAttemptMetadata m = inboundTransportAttempt;
        return hash + (m == null ? 0 : m.hashCode());
    }

    @Override
    public final String toString() {
        return "B1CoordinatorResult(command=" + command + ", disposition=" + disposition + ", status=" + status + ", outgoing=" + outgoing + ", inboundTransportAttempt=" + inboundTransportAttempt + ")";
    }
}
