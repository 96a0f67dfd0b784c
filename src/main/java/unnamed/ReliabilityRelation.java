/*
 * A relation to a peer person and device, with a transcript digest and a state. The constructor
 * validates the identifiers and the digest through ProtocolCodec. copy rebuilds a relation with a
 * possibly new state. toFieldMap turns every field into CBOR text under a fixed key, with the
 * state written as its wire name. equals and hashCode cover all five fields.
 */
package unnamed;

public final class ReliabilityRelation {

    public final String relationId;

    public final String transcriptDigest;

    public final String peerPersonId;

    public final String peerDeviceId;

    public final BasisState state;

    public ReliabilityRelation(String relationId, String transcriptDigest,
                               String peerPersonId, String peerDeviceId,
                               BasisState state) {
        this.relationId = relationId;
        this.transcriptDigest = transcriptDigest;
        this.peerPersonId = peerPersonId;
        this.peerDeviceId = peerDeviceId;
        // Fields are assigned before validation, and state gets no check here; a null state would
        // only fail later, in toFieldMap, where its wireName is read.
        this.state = state;
        ProtocolCodec.requireIdentifier(relationId, "relationId");
        // The digest gets its own hex check, which is separate from the identifier check the other
        // three strings share.
        ProtocolCodec.requireDigestHex(transcriptDigest, "transcriptDigest");
        ProtocolCodec.requireIdentifier(peerPersonId, "peerPersonId");
        ProtocolCodec.requireIdentifier(peerDeviceId, "peerDeviceId");
    }

    public static ReliabilityRelation copy(ReliabilityRelation reliabilityRelation, BasisState relationState, int mask) {
        // Bit 16 set means the state is taken over from the original.
        if ((mask & 16) != 0) {
            relationState = reliabilityRelation.state;
        }
        // Every field except the state always comes from the original. For example, mask 16 keeps
        // the original state, while mask 0 uses relationState as passed. The result goes back
        // through the constructor, so its checks run again.
        return new ReliabilityRelation(reliabilityRelation.relationId, reliabilityRelation.transcriptDigest, reliabilityRelation.peerPersonId, reliabilityRelation.peerDeviceId, relationState);
    }

    public final CborMap toFieldMap() {
        // The key names here are the wire field names, so renaming a Java field does not change
        // the encoded map.
        return ProtocolCodec.buildMap(new Pair[]{
                new Pair("relationId", new CborText(this.relationId)),
                new Pair("transcriptDigest", new CborText(this.transcriptDigest)),
                new Pair("peerPersonId", new CborText(this.peerPersonId)),
                new Pair("peerDeviceId", new CborText(this.peerDeviceId)),
                new Pair("state", new CborText(this.state.wireName))
        });
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ReliabilityRelation)) {
            return false;
        }
        ReliabilityRelation that = (ReliabilityRelation) other;
        // peerDeviceId is compared through Objects2.equal, while the other strings call equals
        // directly. The state is compared by reference.
        return this.relationId.equals(that.relationId) && this.transcriptDigest.equals(that.transcriptDigest) && this.peerPersonId.equals(that.peerPersonId) && Objects2.equal(this.peerDeviceId, that.peerDeviceId) && this.state == that.state;
    }

    @Override
    public int hashCode() {
        // Chains the four strings with factor 31, starting from relationId, and adds the state's
        // hash at the end.
        int hash = HashUtil.hashString(HashUtil.hashString(HashUtil.hashString(this.relationId.hashCode() * 31, 31, this.transcriptDigest), 31, this.peerPersonId), 31, this.peerDeviceId);
        return this.state.hashCode() + hash;
    }

    @Override
    public String toString() {
        return "ReliabilityRelation(relationId=" + this.relationId + ", transcriptDigest=" + this.transcriptDigest + ", peerPersonId=" + this.peerPersonId + ", peerDeviceId=" + this.peerDeviceId + ", state=" + this.state + ")";
    }
}
