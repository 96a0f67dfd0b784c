package unnamed;

/**
 * Tombstone of a retired bootstrap epoch, kept in the durable record so that a repeated lifecycle
 * command with the same operationId can be recognised and replayed.
 */
public final class RetiredEpoch {
    public final String epochId;
    public final String offerId;
    public final String relationId;
    public final RetirementKind kind;
    public final long retiredAt;
    public final String successorEpoch;
    public final String operationId;
    public final RetirementReason reason;

    public RetiredEpoch(String epochId, String offerId, String relationId, RetirementKind kind, long retiredAt, String successorEpoch, String operationId, RetirementReason reason) {
        epochId.getClass();
        offerId.getClass();
        kind.getClass();
        reason.getClass();
        this.epochId = epochId;
        this.offerId = offerId;
        this.relationId = relationId;
        this.kind = kind;
        this.retiredAt = retiredAt;
        this.successorEpoch = successorEpoch;
        this.operationId = operationId;
        this.reason = reason;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RetiredEpoch)) {
            return false;
        }
        RetiredEpoch o = (RetiredEpoch) other;
        return epochId.equals(o.epochId) && offerId.equals(o.offerId) && java.util.Objects.equals(relationId, o.relationId) && kind == o.kind
                && retiredAt == o.retiredAt && java.util.Objects.equals(successorEpoch, o.successorEpoch)
                && java.util.Objects.equals(operationId, o.operationId) && reason == o.reason;
    }

    @Override
    public final int hashCode() {
        return java.util.Objects.hash(epochId, offerId, relationId, kind, retiredAt, successorEpoch, operationId, reason);
    }

    @Override
    public final String toString() {
        return "RetiredEpoch(epochId=" + epochId + ", offerId=" + offerId + ", relationId=" + relationId + ", kind=" + kind
                + ", retiredAt=" + retiredAt + ", successorEpoch=" + successorEpoch + ", operationId=" + operationId + ", reason=" + reason + ")";
    }
}
