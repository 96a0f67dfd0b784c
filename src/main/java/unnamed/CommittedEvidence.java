package unnamed;

import java.util.List;

/**
 * What a bootstrap exchange has committed so far, as handed to the stores and to the peer: the
 * authenticated request, the relation payload, whether the relation is active, the ack and
 * activation receipt bytes, and the outgoing semantic artifacts. The request is also read as
 * evidenceSource, the relation as evidenceKind and active as coreActive.
 */
public final class CommittedEvidence {
    public final BootstrapRequest request;
    public final BootstrapRequest evidenceSource;
    public final Transcript relation;
    public final Transcript evidenceKind;
    public final boolean active;
    public final boolean coreActive;
    public final byte[] ackBytes;
    public final byte[] activationReceiptBytes;
    public final List artifacts;

    public CommittedEvidence(BootstrapRequest request, Transcript relation, boolean active, byte[] ackBytes, byte[] activationReceiptBytes, List artifacts) {
        artifacts.getClass();
        this.request = this.evidenceSource = request;
        this.relation = this.evidenceKind = relation;
        this.active = this.coreActive = active;
        this.ackBytes = ackBytes;
        this.activationReceiptBytes = activationReceiptBytes;
        this.artifacts = artifacts;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CommittedEvidence)) {
            return false;
        }
        CommittedEvidence o = (CommittedEvidence) other;
        return java.util.Objects.equals(request, o.request) && java.util.Objects.equals(relation, o.relation) && active == o.active
                && java.util.Arrays.equals(ackBytes, o.ackBytes) && java.util.Arrays.equals(activationReceiptBytes, o.activationReceiptBytes)
                && artifacts.equals(o.artifacts);
    }

    @Override
    public final int hashCode() {
        return ((((java.util.Objects.hashCode(request) * 31 + java.util.Objects.hashCode(relation)) * 31 + Boolean.hashCode(active)) * 31
                + java.util.Arrays.hashCode(ackBytes)) * 31 + java.util.Arrays.hashCode(activationReceiptBytes)) * 31 + artifacts.hashCode();
    }

    /** Byte fields are shown by length only. */
    @Override
    public final String toString() {
        return "CommittedEvidence(active=" + active + ", artifacts=" + artifacts.size() + ")";
    }
}
