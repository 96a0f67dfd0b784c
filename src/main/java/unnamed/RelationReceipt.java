/*
 * Immutable, signed receipt for one event in a relation between a sender and a recipient. The
 * constructor checks field formats and semantic rules, then recomputes the receipt ID and rejects
 * any mismatch, so every instance has an ID that matches its content. toFields is the one field
 * map used by computeReceiptId, getCodec and verifySignature. The ID hashes the fields alone, the
 * signature covers the fields plus the ID, and getSettings digests the full encoding, signature
 * included. verifySignature checks the endpoints and both identity records before it tests the
 * Ed25519 signature with the sender's key.
 */
package unnamed;

import java.util.Arrays;

public final class RelationReceipt
implements ServiceHost {
    public final EventType eventType;
    public final String eventId;
    public final HexDigest relationId;
    public final HexDigest transcriptDigest;
    public final String controlRef;
    public final long createdAt;
    public final long validUntil;
    public final HexDigest payloadDigest;
    public final HexDigest eventDigest;
    public final ReceiptResult result;
    public final boolean terminal;
    public final HexDigest senderPersonId;
    public final HexDigest senderIdentityDigest;
    public final String senderDeviceId;
    public final HexDigest recipientPersonId;
    public final HexDigest recipientIdentityDigest;
    public final String recipientDeviceId;
    public final String receiptId;
    public final ImmutableBytes signature;

    /**
     * The checks run after all fields are assigned because computeReceiptId reads them through
     * toFields.
     */
    public RelationReceipt(EventType eventType, String eventId, HexDigest relationId, HexDigest transcriptDigest, String controlRef, long createdAt, long validUntil, HexDigest payloadDigest, HexDigest eventDigest, ReceiptResult result, boolean terminal, HexDigest senderPersonId, HexDigest senderIdentityDigest, String senderDeviceId, HexDigest recipientPersonId, HexDigest recipientIdentityDigest, String recipientDeviceId, String receiptId, ImmutableBytes signature2) {
        this.eventType = eventType;
        this.eventId = eventId;
        this.relationId = relationId;
        this.transcriptDigest = transcriptDigest;
        this.controlRef = controlRef;
        this.createdAt = createdAt;
        this.validUntil = validUntil;
        this.payloadDigest = payloadDigest;
        this.eventDigest = eventDigest;
        this.result = result;
        this.terminal = terminal;
        this.senderPersonId = senderPersonId;
        this.senderIdentityDigest = senderIdentityDigest;
        this.senderDeviceId = senderDeviceId;
        this.recipientPersonId = recipientPersonId;
        this.recipientIdentityDigest = recipientIdentityDigest;
        this.recipientDeviceId = recipientDeviceId;
        this.receiptId = receiptId;
        this.signature = signature2;
        // The event id and control reference are checked as bounded tokens and both device ids as
        // device tokens, each labelled with its field name.
        RelationProtocol.requireBoundedToken(this.eventId, "eventId");
        RelationProtocol.requireBoundedToken(this.controlRef, "controlRef");
        RelationProtocol.requireDeviceToken(this.senderDeviceId, "senderDeviceId");
        RelationProtocol.requireDeviceToken(this.recipientDeviceId, "recipientDeviceId");
        // receiptId must decode canonically to 32 bytes. The decoded bytes serve only for that
        // check and are zeroed at once.
        byte[] byArray = RelationProtocol.decodeCanonical(32, this.receiptId, "receiptId");
        Arrays.fill(byArray, 0, byArray.length, (byte)0);
        // Rejected here: a non-terminal receipt, sender and recipient being the same person, a
        // negative createdAt, a validUntil not strictly after createdAt, or a signature that is
        // not 64 bytes. Example: createdAt 100 with validUntil 100 fails, and with validUntil 101
        // it passes.
        if (!this.terminal || this.senderPersonId.equals(this.recipientPersonId) || this.createdAt < 0L || this.validUntil <= this.createdAt || this.signature.bytes.length != 64) {
            RelationProtocol.fail(VerificationError.INVALID_VALUE, "Invalid semantic receipt", null);
            throw null;
        }
        // A receiptId that differs from the one derived from the fields gets its own
        // RECEIPT_ID_MISMATCH error, so any field changed after the ID was made is caught here.
        if (!this.receiptId.equals(this.computeReceiptId())) {
            RelationProtocol.fail(VerificationError.RECEIPT_ID_MISMATCH, "Receipt ID mismatch", null);
            throw null;
        }
    }

    /**
     * Adds receiptId, then the base64url signature, on top of the field map, which gives the
     * receipt's complete encoded form.
     */
    @Override
    public CborMap getCodec() {
        return RelationProtocol.withField(RelationProtocol.withField(this.toFields(), "receiptId", new StringValue2(this.receiptId)), "signature", new StringValue2(RelationProtocol.toBase64Url(this.signature.bytes)));
    }

    /**
     * The digest tags the full codec, signature included, with its own domain string. Two receipts
     * that differ only in signature therefore get different digests, though their IDs are equal.
     */
    @Override
    public HexDigest getSettings() {
        return RelationProtocol.toDigest(RelationProtocol.fromPairs(new ValuePair[]{new ValuePair("domain", new StringValue2("LSSP/0-EXP6-RELATION-RECEIPT-DIGEST")), new ValuePair("receipt", this.getCodec())}));
    }

    /**
     * SHA-256 over a domain-tagged map of the fields alone, encoded as base64url. receiptId and
     * signature are left out, so the ID can be made before signing.
     */
    public final String computeReceiptId() {
        return RelationProtocol.toBase64Url(RelationProtocol.sha256Of(RelationProtocol.fromPairs(new ValuePair[]{new ValuePair("domain", new StringValue2("LSSP/0-EXP6-RELATION-RECEIPT-ID")), new ValuePair("value", this.toFields())})));
    }

    /**
     * Endpoints are built sender first (person, identity digest, device), then the same three for
     * the recipient. verifySignature compares against this exact order.
     */
    @Override
    public RelationEndpoints getClock() {
        HexDigest hexDigest = this.recipientPersonId;
        String string = this.recipientDeviceId;
        HexDigest hexDigest2 = this.recipientIdentityDigest;
        HexDigest hexDigest3 = this.senderPersonId;
        String string2 = this.senderDeviceId;
        return new RelationEndpoints(hexDigest3, this.senderIdentityDigest, string2, hexDigest, hexDigest2, string);
    }

    /**
     * Every field except receiptId and signature goes into the map, so the ID and the signed
     * content cover the same fields.
     */
    public final CborMap toFields() {
        return RelationProtocol.buildReceipt(this.eventType, this.eventId, this.relationId, this.transcriptDigest, this.controlRef, this.createdAt, this.validUntil, this.payloadDigest, this.eventDigest, this.result, this.terminal, this.senderPersonId, this.senderIdentityDigest, this.senderDeviceId, this.recipientPersonId, this.recipientIdentityDigest, this.recipientDeviceId);
    }

    /**
     * Returns false without touching the signature if the endpoints, either party's person id or
     * identity digest, or the recomputed ID don't match. Only after that is the signature checked
     * with the sender's signing key, over the domain-separated fields plus receiptId. The
     * recipient's key is not used.
     */
    public final boolean verifySignature(IdentityRecord sender, IdentityRecord recipient, RelationEndpoints expectedEndpoints) {
        if (!this.getClock().equals(expectedEndpoints) || !recipient.personId.equals(this.recipientPersonId) || !Objects2.areEqual(recipient.identityDigest(), this.recipientIdentityDigest) || !sender.personId.equals(this.senderPersonId) || !Objects2.areEqual(sender.identityDigest(), this.senderIdentityDigest) || !this.receiptId.equals(this.computeReceiptId())) {
            return false;
        }
        return RelationProtocol.verifyEd25519(sender.signingKey, RelationProtocol.encodeDomainSeparated("LSSP/0-EXP6-RELATION-RECEIPT-SIGNATURE", RelationProtocol.withField(this.toFields(), "receiptId", new StringValue2(this.receiptId))), this.signature);
    }

    /**
     * Compares every field; several go through Objects2.areEqual, and the signature goes through
     * ImmutableBytes.equals.
     */
    @Override
    public boolean equals(Object object) {
        if (this != object) {
            if (!(object instanceof RelationReceipt)) {
                return false;
            }
            RelationReceipt relationReceipt = (RelationReceipt)object;
            if (this.eventType != relationReceipt.eventType || !this.eventId.equals(relationReceipt.eventId) || !this.relationId.equals(relationReceipt.relationId) || !this.transcriptDigest.equals(relationReceipt.transcriptDigest) || !Objects2.areEqual(this.controlRef, relationReceipt.controlRef) || this.createdAt != relationReceipt.createdAt || this.validUntil != relationReceipt.validUntil || !this.payloadDigest.equals(relationReceipt.payloadDigest) || !this.eventDigest.equals(relationReceipt.eventDigest) || this.result != relationReceipt.result || this.terminal != relationReceipt.terminal || !this.senderPersonId.equals(relationReceipt.senderPersonId) || !Objects2.areEqual(this.senderIdentityDigest, relationReceipt.senderIdentityDigest) || !Objects2.areEqual(this.senderDeviceId, relationReceipt.senderDeviceId) || !this.recipientPersonId.equals(relationReceipt.recipientPersonId) || !Objects2.areEqual(this.recipientIdentityDigest, relationReceipt.recipientIdentityDigest) || !Objects2.areEqual(this.recipientDeviceId, relationReceipt.recipientDeviceId) || !this.receiptId.equals(relationReceipt.receiptId) || !this.signature.equals(relationReceipt.signature)) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Chains every field with multiplier 31 through the HashUtil helpers, hashing digests by
        // their value strings. The signature's byte content is added last, without a further
        // multiply.
        int result2 = this.eventType.hashCode() * 31;
        result2 = HashUtil.hashString(result2, 31, this.eventId);
        result2 = HashUtil.hashString(result2, 31, this.relationId.value);
        result2 = HashUtil.hashString(result2, 31, this.transcriptDigest.value);
        result2 = HashUtil.hashString(result2, 31, this.controlRef);
        result2 = HashUtil.hashLong(result2, 31, this.createdAt);
        result2 = HashUtil.hashLong(result2, 31, this.validUntil);
        result2 = HashUtil.hashString(result2, 31, this.payloadDigest.value);
        result2 = HashUtil.hashString(result2, 31, this.eventDigest.value);
        result2 = (this.result.hashCode() + result2) * 31;
        result2 = HashUtil.hashBoolean(result2, 31, this.terminal);
        result2 = HashUtil.hashString(result2, 31, this.senderPersonId.value);
        result2 = HashUtil.hashString(result2, 31, this.senderIdentityDigest.value);
        result2 = HashUtil.hashString(result2, 31, this.senderDeviceId);
        result2 = HashUtil.hashString(result2, 31, this.recipientPersonId.value);
        result2 = HashUtil.hashString(result2, 31, this.recipientIdentityDigest.value);
        result2 = HashUtil.hashString(result2, 31, this.recipientDeviceId);
        result2 = HashUtil.hashString(result2, 31, this.receiptId);
        return Arrays.hashCode(this.signature.bytes) + result2;
    }

    @Override
    public String toString() {
        EventType eventType = this.eventType;
        String string = this.eventId;
        HexDigest hexDigest = this.relationId;
        HexDigest hexDigest2 = this.transcriptDigest;
        String string2 = this.controlRef;
        long l = this.createdAt;
        long l2 = this.validUntil;
        HexDigest hexDigest3 = this.payloadDigest;
        HexDigest hexDigest4 = this.eventDigest;
        ReceiptResult receiptResult = this.result;
        boolean bl = this.terminal;
        HexDigest hexDigest5 = this.senderPersonId;
        HexDigest hexDigest6 = this.senderIdentityDigest;
        String string3 = this.senderDeviceId;
        HexDigest hexDigest7 = this.recipientPersonId;
        HexDigest hexDigest8 = this.recipientIdentityDigest;
        String string4 = this.recipientDeviceId;
        String string5 = this.receiptId;
        ImmutableBytes immutableBytes = this.signature;
        StringBuilder stringBuilder = new StringBuilder("RelationReceipt(eventType=");
        stringBuilder.append((Object)eventType).append(", eventId=").append(string).append(", relationId=").append((Object)hexDigest).append(", transcriptDigest=").append((Object)hexDigest2).append(", controlRef=").append(string2).append(", createdAt=").append(l);
        // validUntil goes through HashUtil.appendLongPart with the labels before and after it, so
        // the output stays in declaration order.
        HashUtil.appendLongPart(stringBuilder, ", validUntil=", l2, ", payloadDigest=");
        stringBuilder.append((Object)hexDigest3).append(", eventDigest=").append((Object)hexDigest4).append(", result=").append((Object)receiptResult).append(", terminal=").append(bl).append(", senderPersonId=").append((Object)hexDigest5).append(", senderIdentityDigest=").append((Object)hexDigest6).append(", senderDeviceId=").append(string3);
        stringBuilder.append(", recipientPersonId=").append((Object)hexDigest7).append(", recipientIdentityDigest=").append((Object)hexDigest8).append(", recipientDeviceId=").append(string4).append(", receiptId=").append(string5).append(", signature=").append(immutableBytes);
        stringBuilder.append(')');
        return stringBuilder.toString();
    }
}
