/*
 * Immutable value holding nine status fields. equals and hashCode cover exactly the same fields,
 * so equal instances hash alike, and toString prints each field with its label.
 */
package unnamed;

public final class PortStatus {

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PortStatus)) return false;
        PortStatus portStatus = (PortStatus) obj;
        // bootstrapState is dereferenced directly, so it must be non-null. The other fields go
        // through Objects2.equal, and lifecycleGeneration is compared as a primitive.
        return this.bootstrapState.equals(portStatus.bootstrapState)
            && Objects2.equal(this.relationState, portStatus.relationState)
            && Objects2.equal(this.relationId, portStatus.relationId)
            && Objects2.equal(this.peerPersonId, portStatus.peerPersonId)
            && Objects2.equal(this.reviewHandle, portStatus.reviewHandle)
            && Objects2.equal(this.epochId, portStatus.epochId)
            && this.lifecycleGeneration == portStatus.lifecycleGeneration
            && Objects2.equal(this.lastRetiredEpoch, portStatus.lastRetiredEpoch)
            && Objects2.equal(this.bootstrapExpiresAt, portStatus.bootstrapExpiresAt);
    }

    @Override
    public final int hashCode() {
        // A running total over the first six fields, multiplied by 31 per step with null fields
        // counting as 0, is passed with 31 and lifecycleGeneration to HashUtil.hashLong.
        int withGeneration = HashUtil.hashLong(((((((((((this.bootstrapState.hashCode() * 31)
            + (this.relationState != null ? this.relationState.hashCode() : 0)) * 31)
            + (this.relationId != null ? this.relationId.hashCode() : 0)) * 31)
            + (this.peerPersonId != null ? this.peerPersonId.hashCode() : 0)) * 31)
            + (this.reviewHandle != null ? this.reviewHandle.hashCode() : 0)) * 31)
            + (this.epochId != null ? this.epochId.hashCode() : 0)) * 31, 31, this.lifecycleGeneration);
        // The last two fields are added to the hashLong result in the same multiply-by-31 pattern.
        return ((withGeneration
            + (this.lastRetiredEpoch != null ? this.lastRetiredEpoch.hashCode() : 0)) * 31)
            + (this.bootstrapExpiresAt != null ? this.bootstrapExpiresAt.hashCode() : 0);
    }

    /**
     * Stores every argument as given, without any checks; bootstrapExpiresAt is a boxed Long and
     * may be null.
     */
    public PortStatus(String bootstrapState, String relationState, String relationId, String peerPersonId, String reviewHandle, String epochId, long lifecycleGeneration, String lastRetiredEpoch, Long bootstrapExpiresAt) {
        this.bootstrapState = bootstrapState;
        this.relationState = relationState;
        this.relationId = relationId;
        this.peerPersonId = peerPersonId;
        this.reviewHandle = reviewHandle;
        this.epochId = epochId;
        this.lifecycleGeneration = lifecycleGeneration;
        this.lastRetiredEpoch = lastRetiredEpoch;
        this.bootstrapExpiresAt = bootstrapExpiresAt;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("B1PortStatus(bootstrapState=");
        // Arguments alternate between a field value and the label of the next field, so each
        // appendAllParts call continues where the previous one ended.
        HashUtil.appendAllParts(sb, this.bootstrapState, ", relationState=", this.relationState, ", relationId=");
        HashUtil.appendAllParts(sb, this.relationId, ", peerPersonId=", this.peerPersonId, ", reviewHandle=");
        HashUtil.appendAllParts(sb, this.reviewHandle, ", epochId=", this.epochId, ", lifecycleGeneration=");
        sb.append(this.lifecycleGeneration);
        sb.append(", lastRetiredEpoch=");
        sb.append(this.lastRetiredEpoch);
        sb.append(", bootstrapExpiresAt=");
        sb.append(this.bootstrapExpiresAt);
        sb.append(")");
        return sb.toString();
    }

    public final String bootstrapState;
    public final String relationState;
    public final String relationId;
    public final String peerPersonId;
    public final String reviewHandle;
    public final String epochId;
    public final long lifecycleGeneration;
    public final String lastRetiredEpoch;
    /**
     * Boxed, so equals, hashCode and toString each handle a null value.
     */
    public final Long bootstrapExpiresAt;
}
