/*
 * Value object naming a relation with a peer: a relation id, a transcript digest, a peer person id
 * and a peer device id. The constructor checks all four through ProtocolCodec after assigning
 * them. Equality compares all four fields, and hashCode combines them with multiplier 31.
 */
package unnamed;

public final class RelationBasis {
    public final String relationId;
    public final String transcriptDigest;
    public final String peerPersonId;
    public final String peerDeviceId;

    public RelationBasis(String relationId, String transcriptDigest, String peerPersonId, String peerDeviceId) {
        this.relationId = relationId;
        this.transcriptDigest = transcriptDigest;
        this.peerPersonId = peerPersonId;
        this.peerDeviceId = peerDeviceId;
        // The checks run after assignment; transcriptDigest gets a hex-digest check, and the other
        // three get an identifier check.
        ProtocolCodec.requireIdentifier(relationId, "relationId");
        ProtocolCodec.requireDigestHex(transcriptDigest, "transcriptDigest");
        ProtocolCodec.requireIdentifier(peerPersonId, "peerPersonId");
        ProtocolCodec.requireIdentifier(peerDeviceId, "peerDeviceId");
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            // Only peerDeviceId is compared through Equality.areEqual. The other three use their
            // own equals.
            return (obj instanceof RelationBasis) && this.relationId.equals(((RelationBasis) obj).relationId) && this.transcriptDigest.equals(((RelationBasis) obj).transcriptDigest) && this.peerPersonId.equals(((RelationBasis) obj).peerPersonId) && Equality.areEqual(this.peerDeviceId, ((RelationBasis) obj).peerDeviceId);
        }
        return true;
    }

    public int hashCode() {
        // relationId's hash is multiplied by 31 and folded with transcriptDigest, then with
        // peerPersonId, through hashString; peerDeviceId's hash is added last.
        return this.peerDeviceId.hashCode() + HashUtil.hashString(HashUtil.hashString(this.relationId.hashCode() * 31, 31, this.transcriptDigest), 31, this.peerPersonId);
    }

    public String toString() {
        return HashUtil.concatAll("RelationBasis(relationId=", this.relationId, ", transcriptDigest=", this.transcriptDigest, ", peerPersonId=") + this.peerPersonId + ", peerDeviceId=" + this.peerDeviceId + ")";
    }
}
