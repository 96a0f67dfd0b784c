/*
 * Holds an immutable coordinator status snapshot: device, installation, process and person
 * identifiers, bootstrap and relation state, epoch and generation counters, and an optional
 * bootstrap expiry. Equality and hashing cover every stored field. toString also prints a fixed
 * contract version of 2 and an implementation id, which are literals rather than fields.
 */
package unnamed;

public final class B1CoordinatorStatus {
    /**
     * deviceId through bootstrapState are compared with equals and hashed directly, so they must
     * be non-null; a null there makes equals or hashCode throw NullPointerException.
     */
    public final String deviceId;
    public final String installationId;
    public final int processId;
    public final String personId;
    public final String publicIdentityCommitment;
    public final String stateRootWitness;
    public final String bootstrapState;
    /**
     * relationState through lastRetiredEpoch, apart from the long counter, may be null: equals
     * uses Objects2.areEqual for them and hashCode maps null to 0.
     */
    public final String relationState;
    public final String relationId;
    public final String peerPersonId;
    public final String reviewHandle;
    public final String epochId;
    public final long lifecycleGeneration;
    public final String lastRetiredEpoch;
    public final long journalGeneration;
    /**
     * This is boxed so that an absent expiry can be null; toString prints it as null and hashCode
     * counts it as 0.
     */
    public final Long bootstrapExpiresAt;

    public B1CoordinatorStatus(String deviceId, String installationId, int processId, String personId, String publicIdentityCommitment, String stateRootWitness, String bootstrapState, String relationState, String relationId, String peerPersonId, String reviewHandle, String epochId, long lifecycleGeneration, String lastRetiredEpoch, long journalGeneration, Long bootstrapExpiresAt) {
        this.deviceId = deviceId;
        this.installationId = installationId;
        this.processId = processId;
        this.personId = personId;
        this.publicIdentityCommitment = publicIdentityCommitment;
        this.stateRootWitness = stateRootWitness;
        this.bootstrapState = bootstrapState;
        this.relationState = relationState;
        this.relationId = relationId;
        this.peerPersonId = peerPersonId;
        this.reviewHandle = reviewHandle;
        this.epochId = epochId;
        this.lifecycleGeneration = lifecycleGeneration;
        this.lastRetiredEpoch = lastRetiredEpoch;
        this.journalGeneration = journalGeneration;
        this.bootstrapExpiresAt = bootstrapExpiresAt;
    }

    public String toString() {
        // The contract version and implementation id are part of the literal, so every instance
        // prints the same prefix.
        StringBuilder sb = new StringBuilder("B1CoordinatorStatus(contractVersion=2, implementationId=KOTLIN_EXP6_B1_V1, deviceId=");
        sb.append(this.deviceId);
        sb.append(", installationId=");
        sb.append(this.installationId);
        sb.append(", processId=");
        sb.append(this.processId);
        sb.append(", personId=");
        sb.append(this.personId);
        sb.append(", publicIdentityCommitment=");
        sb.append(this.publicIdentityCommitment);
        sb.append(", stateRootWitness=");
        sb.append(this.stateRootWitness);
        sb.append(", bootstrapState=");
        sb.append(this.bootstrapState);
        sb.append(", relationState=");
        sb.append(this.relationState);
        sb.append(", relationId=");
        sb.append(this.relationId);
        sb.append(", peerPersonId=");
        sb.append(this.peerPersonId);
        sb.append(", reviewHandle=");
        sb.append(this.reviewHandle);
        sb.append(", epochId=");
        sb.append(this.epochId);
        sb.append(", lifecycleGeneration=");
        sb.append(this.lifecycleGeneration);
        sb.append(", lastRetiredEpoch=");
        sb.append(this.lastRetiredEpoch);
        sb.append(", journalGeneration=");
        sb.append(this.journalGeneration);
        sb.append(", bootstrapExpiresAt=");
        sb.append(this.bootstrapExpiresAt);
        sb.append(")");
        return sb.toString();
    }

    public boolean equals(Object object) {
        // The same reference returns true at once; a non-status object becomes null through the
        // conditional cast and fails the first test.
        if (this != object) {
            B1CoordinatorStatus other = object instanceof B1CoordinatorStatus ? (B1CoordinatorStatus) object : null;
            // Numeric fields compare with !=; the Long expiry goes through Objects2.areEqual, so
            // two nulls count as equal.
            if (other == null || !this.deviceId.equals(other.deviceId) || !this.installationId.equals(other.installationId) || this.processId != other.processId || !this.personId.equals(other.personId) || !this.publicIdentityCommitment.equals(other.publicIdentityCommitment) || !this.stateRootWitness.equals(other.stateRootWitness) || !this.bootstrapState.equals(other.bootstrapState) || !Objects2.areEqual(this.relationState, other.relationState) || !Objects2.areEqual(this.relationId, other.relationId) || !Objects2.areEqual(this.peerPersonId, other.peerPersonId) || !Objects2.areEqual(this.reviewHandle, other.reviewHandle) || !Objects2.areEqual(this.epochId, other.epochId) || this.lifecycleGeneration != other.lifecycleGeneration || !Objects2.areEqual(this.lastRetiredEpoch, other.lastRetiredEpoch) || this.journalGeneration != other.journalGeneration || !Objects2.areEqual(this.bootstrapExpiresAt, other.bootstrapExpiresAt)) {
                return false;
            }
            return true;
        }
        return true;
    }

    // The contract version (2) and the implementation id's hash are folded in first.
    public int hashCode() {
        // Worked start: 2 * 31 + 2014322883 = 2014322945. Each later step multiplies by 31 in int
        // arithmetic and wraps silently on overflow.
        int result = ((((((((2 * 31 + 2014322883) * 31 + this.deviceId.hashCode()) * 31 + this.installationId.hashCode()) * 31 + this.processId) * 31 + this.personId.hashCode()) * 31 + this.publicIdentityCommitment.hashCode()) * 31 + this.stateRootWitness.hashCode()) * 31 + this.bootstrapState.hashCode()) * 31;
        result = (result + (this.relationState == null ? 0 : this.relationState.hashCode())) * 31;
        result = (result + (this.relationId == null ? 0 : this.relationId.hashCode())) * 31;
        result = (result + (this.peerPersonId == null ? 0 : this.peerPersonId.hashCode())) * 31;
        result = (result + (this.reviewHandle == null ? 0 : this.reviewHandle.hashCode())) * 31;
        result = (result + (this.epochId == null ? 0 : this.epochId.hashCode())) * 31;
        // Long.hashCode folds the high and low 32 bits together, so large generation values still
        // change the result.
        result = (result + Long.hashCode(this.lifecycleGeneration)) * 31;
        result = (result + (this.lastRetiredEpoch == null ? 0 : this.lastRetiredEpoch.hashCode())) * 31;
        result = (result + Long.hashCode(this.journalGeneration)) * 31;
        Long bootstrapExpiresAt = this.bootstrapExpiresAt;
        return result + (bootstrapExpiresAt == null ? 0 : bootstrapExpiresAt.hashCode());
    }
}
