package unnamed;

/**
 * A bootstrap epoch retired locally: which epoch and why, when, the offer key it covered (an offer
 * under that key is refused afterwards), the retirement's id and the action that follows it.
 */
public final class EpochRetirement {
    public final String epochId;
    public final RetirementReason reason;
    public final long retiredAt;
    public final String offerKey;
    public final String retirementId;
    public final RetirementAction action;

    public EpochRetirement(String epochId, RetirementReason reason, long retiredAt, String offerKey, String retirementId,
                           RetirementAction action) {
        this.epochId = epochId;
        this.reason = reason;
        this.retiredAt = retiredAt;
        this.offerKey = offerKey;
        this.retirementId = retirementId;
        this.action = action;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof EpochRetirement)) {
            return false;
        }
        EpochRetirement that = (EpochRetirement) other;
        return Objects2.equal(epochId, that.epochId) && reason == that.reason && retiredAt == that.retiredAt
                && Objects2.equal(offerKey, that.offerKey) && Objects2.equal(retirementId, that.retirementId) && action == that.action;
    }

    @Override
    public int hashCode() {
        return (epochId == null ? 0 : epochId.hashCode()) * 31 + (retirementId == null ? 0 : retirementId.hashCode());
    }

    @Override
    public String toString() {
        return "EpochRetirement(REDACTED)";
    }
}
