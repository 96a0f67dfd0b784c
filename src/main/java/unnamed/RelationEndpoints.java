/*
 * Holds the sender and recipient of a pairwise relation and encodes them. encode nests a context
 * map, holding fixed protocol labels, version 0 and the six endpoint fields, inside an outer map
 * that names the compact HPKE protocol and profile, and returns the canonical bytes. The
 * constructor checks both device ids and requires distinct person ids; equals and hashCode cover
 * all six fields.
 */
package unnamed;

public final class RelationEndpoints {
    public final HexDigest senderPersonId;
    public final HexDigest senderIdentityDigest;
    public final String senderDeviceId;
    public final HexDigest recipientPersonId;
    public final HexDigest recipientIdentityDigest;
    public final String recipientDeviceId;


    /**
     * Both maps are built from fresh values on each call, so the bytes depend only on the six
     * fields.
     */
    public ImmutableBytes encode() {
        CborMap value = RelationProtocol.fromPairs(new ValuePair("version", new CborInteger(0)),
                new ValuePair("protocol", new StringValue2("LSSP/0-EXP6-RELATION")),
                new ValuePair("profile", new StringValue2("LSSP/0-EXP6-RELATION-HPKE-AUTH")),
                new ValuePair("purpose", new StringValue2("PAIRWISE_RELATION_CONTROL_DELIVERY")),
                new ValuePair("senderPersonId", new StringValue2(senderPersonId.value)),
                new ValuePair("senderIdentityDigest", new StringValue2(senderIdentityDigest.value)),
                new ValuePair("senderDeviceId", new StringValue2(senderDeviceId)),
                new ValuePair("recipientPersonId", new StringValue2(recipientPersonId.value)),
                new ValuePair("recipientIdentityDigest", new StringValue2(recipientIdentityDigest.value)),
                new ValuePair("recipientDeviceId", new StringValue2(recipientDeviceId)));
        byte[] bytes = RelationProtocol.encodeCanonical(RelationProtocol.fromPairs(
                new ValuePair("protocol", new StringValue2("LSSP-COMPACT-HPKE/0")),
                new ValuePair("profile", new StringValue2("LSSP/0-EXP6-RELATION-HPKE-AUTH")),
                new ValuePair("context", value)));
        return new ImmutableBytes(bytes);
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        // The pattern binds that only when other is a RelationEndpoints; null fails the instanceof
        // test, so it returns false.
        if (!(other instanceof RelationEndpoints that)) return false;
        if (!senderPersonId.equals(that.senderPersonId)) return false;
        if (!senderIdentityDigest.equals(that.senderIdentityDigest)) return false;
        if (!senderDeviceId.equals(that.senderDeviceId)) return false;
        if (!recipientPersonId.equals(that.recipientPersonId)) return false;
        if (!recipientIdentityDigest.equals(that.recipientIdentityDigest)) return false;
        if (!recipientDeviceId.equals(that.recipientDeviceId)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the six fields with the usual 31 multiplier, hashing each digest through its
        // value string.
        int result = senderPersonId.value.hashCode();
        result = 31 * result + senderIdentityDigest.value.hashCode();
        result = 31 * result + senderDeviceId.hashCode();
        result = 31 * result + recipientPersonId.value.hashCode();
        result = 31 * result + recipientIdentityDigest.value.hashCode();
        result = 31 * result + recipientDeviceId.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "RelationEndpoints(senderPersonId=" + senderPersonId + ", senderIdentityDigest=" + senderIdentityDigest + ", senderDeviceId=" + senderDeviceId + ", recipientPersonId=" + recipientPersonId + ", recipientIdentityDigest=" + recipientIdentityDigest + ", recipientDeviceId=" + recipientDeviceId + ")";
    }


    public RelationEndpoints(final HexDigest senderPersonId, final HexDigest senderIdentityDigest, final String senderDeviceId, final HexDigest recipientPersonId, final HexDigest recipientIdentityDigest, final String recipientDeviceId) {
        this.senderPersonId = senderPersonId;
        this.senderIdentityDigest = senderIdentityDigest;
        this.senderDeviceId = senderDeviceId;
        this.recipientPersonId = recipientPersonId;
        this.recipientIdentityDigest = recipientIdentityDigest;
        this.recipientDeviceId = recipientDeviceId;
        // The fields are assigned first; then both device ids go through requireDeviceToken, and
        // the person ids must differ.
        RelationProtocol.requireDeviceToken(senderDeviceId, "senderDeviceId");
        RelationProtocol.requireDeviceToken(recipientDeviceId, "recipientDeviceId");
        if (senderPersonId.equals(recipientPersonId)) {
            RelationProtocol.fail(VerificationError.INVALID_VALUE, "Endpoints must be distinct", null);
            // If fail returns, throw null raises a NullPointerException, so construction still
            // does not complete.
            throw null;
        }
    }
}
