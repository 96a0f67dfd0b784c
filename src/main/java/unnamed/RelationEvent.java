/*
 * Represents one signed relation event between a sender and a recipient, each given by person id,
 * identity digest and device id, and enforces its rules at construction. The constructor checks
 * tokens, distinct parties, the payload type, a lifetime window, a 64-byte signature and the
 * payload digest, failing through RelationProtocol.fail. toFieldMap builds the unsigned CBOR map
 * and getCodec adds the signature to it. toSignedBytes encodes that map under a size cap, and
 * getSettings digests it under its own domain tag. verifySignature checks the parties against the
 * given identities and endpoints before verifying Ed25519 over the domain-separated field map.
 */
package unnamed;

import java.util.Arrays;

public final class RelationEvent implements ServiceHost
{
    /**
     * Event type of this event; written to the field map as eventType and required to match the
     * payload's type.
     */
    public final EventType protocolVersion;
    /** The same event type, under the name the reducer reads. */
    public final EventType type;
    public final String eventId;
    public final HexDigest relationId;
    public final HexDigest transcriptDigest;
    public final HexDigest senderPersonId;
    public final HexDigest senderIdentityDigest;
    public final String senderDeviceId;
    public final HexDigest recipientPersonId;
    public final HexDigest recipientIdentityDigest;
    public final String recipientDeviceId;
    public final LsspEventSource payload;
    public final HexDigest payloadDigest;
    public final long createdAt;
    public final long validUntil;
    /**
     * Must be exactly 64 bytes, the size of an Ed25519 signature; it is left out of toFieldMap,
     * which is the signed content.
     */
    public final ImmutableBytes signature;

    public RelationEvent(final EventType protocolVersion, final String eventId, final HexDigest relationId, final HexDigest transcriptDigest, final HexDigest senderPersonId, final HexDigest senderIdentityDigest, final String senderDeviceId, final HexDigest recipientPersonId, final HexDigest recipientIdentityDigest, final String recipientDeviceId, final LsspEventSource payload, final HexDigest payloadDigest, final long createdAt, final long validUntil, final ImmutableBytes signature) {
        // Each getClass call throws NullPointerException on a null value before any other check
        // runs.
        senderIdentityDigest.getClass();
        senderDeviceId.getClass();
        recipientIdentityDigest.getClass();
        recipientDeviceId.getClass();
        this.protocolVersion = this.type = protocolVersion;
        this.eventId = eventId;
        this.relationId = relationId;
        this.transcriptDigest = transcriptDigest;
        this.senderPersonId = senderPersonId;
        this.senderIdentityDigest = senderIdentityDigest;
        this.senderDeviceId = senderDeviceId;
        this.recipientPersonId = recipientPersonId;
        this.recipientIdentityDigest = recipientIdentityDigest;
        this.recipientDeviceId = recipientDeviceId;
        this.payload = payload;
        this.payloadDigest = payloadDigest;
        this.createdAt = createdAt;
        this.validUntil = validUntil;
        this.signature = signature;
        // Token checks run after all fields are set; if any fails, the constructor does not
        // complete.
        RelationProtocol.requireBoundedToken(eventId, "eventId");
        RelationProtocol.requireDeviceToken(senderDeviceId, "senderDeviceId");
        RelationProtocol.requireDeviceToken(recipientDeviceId, "recipientDeviceId");
        // Fails when sender and recipient person ids are equal, when the payload type differs, or
        // when createdAt is negative. It also fails when the lifetime is not between 60000 ms and
        // 2592000000 ms inclusive, one minute to thirty days: createdAt 1000 passes with
        // validUntil 61000 and fails with 60999.
        if (!(senderPersonId.equals(recipientPersonId) ^ true) || payload.getEventType() != protocolVersion || createdAt < 0L || validUntil <= createdAt || validUntil - createdAt < 60000L || validUntil - createdAt >= 2592000001L || signature.bytes.length != 64) {
            RelationProtocol.fail(VerificationError.INVALID_VALUE, "Invalid relation event", null);
            // throw null makes sure the constructor ends here even if fail returns.
            throw null;
        }
        // Checked last: the stated payloadDigest must equal the one computed from the payload.
        if (payloadDigest.equals(payload.toEventRecord())) {
            return;
        }
        RelationProtocol.fail(VerificationError.PAYLOAD_DIGEST_MISMATCH, "Event payload digest mismatch", null);
        throw null;
    }

    @Override
    public final HexDigest getSettings() {
        // Digests the full map, signature included, under its own domain tag, so the result
        // differs from the signature's input.
        return RelationProtocol.toDigest(RelationProtocol.fromPairs(new ValuePair[] { new ValuePair("domain", new StringValue2("LSSP/0-EXP6-RELATION-EVENT-DIGEST")), new ValuePair("event", this.getCodec()) }));
    }

    @Override
    public final CborMap getCodec() {
        // The signature is added to the unsigned map as base64url text under the key signature.
        return RelationProtocol.withField(this.toFieldMap(), "signature", new StringValue2(RelationProtocol.toBase64Url(this.signature.bytes)));
    }

    @Override
    public final RelationEndpoints getClock() {
        // Bundles both parties' person id, identity digest and device id, sender first, then
        // recipient.
        return new RelationEndpoints(this.senderPersonId, this.senderIdentityDigest, this.senderDeviceId, this.recipientPersonId, this.recipientIdentityDigest, this.recipientDeviceId);
    }

    public final byte[] toSignedBytes() {
        final byte[] encodeCbor = TableProtocol.encodeCbor(this.getCodec(), CborOptions.DEFAULT);
        // Encodings of up to 1400 bytes are returned; larger ones are zeroed before the size
        // failure, so the discarded buffer keeps no copy.
        if (encodeCbor.length <= 1400) {
            return encodeCbor;
        }
        Arrays.fill(encodeCbor, (byte)0);
        RelationProtocol.fail(VerificationError.SIZE_LIMIT, "Signed event exceeds byte limit", null);
        throw null;
    }

    /** The signed encoding under the name the relation store reads it by; see toSignedBytes. */
    public final byte[] encoded() {
        return toSignedBytes();
    }

    public final CborMap toFieldMap() {
        // Writes version 0 and the fixed protocol name along with every field except the
        // signature; this map is both the signed content and the base of getCodec.
        return RelationProtocol.fromPairs(new ValuePair[] { new ValuePair("version", new CborInteger(0L)), new ValuePair("protocol", new StringValue2("LSSP/0-EXP6-RELATION-EVENT")), new ValuePair("eventType", new StringValue2(this.protocolVersion.kind)), new ValuePair("eventId", new StringValue2(this.eventId)), new ValuePair("relationId", new StringValue2(this.relationId.value)), new ValuePair("transcriptDigest", new StringValue2(this.transcriptDigest.value)), new ValuePair("senderPersonId", new StringValue2(this.senderPersonId.value)), new ValuePair("senderIdentityDigest", new StringValue2(this.senderIdentityDigest.value)), new ValuePair("senderDeviceId", new StringValue2(this.senderDeviceId)), new ValuePair("recipientPersonId", new StringValue2(this.recipientPersonId.value)), new ValuePair("recipientIdentityDigest", new StringValue2(this.recipientIdentityDigest.value)), new ValuePair("recipientDeviceId", new StringValue2(this.recipientDeviceId)), new ValuePair("payload", this.payload.buildPayload()), new ValuePair("payloadDigest", new StringValue2(this.payloadDigest.value)), new ValuePair("createdAt", new CborInteger(this.createdAt)), new ValuePair("validUntil", new CborInteger(this.validUntil)) });
    }

    @Override
    public final boolean equals(final Object o) {
        if (this != o) {
            if (!(o instanceof RelationEvent)) {
                return false;
            }
            final RelationEvent relationEvent = (RelationEvent)o;
            // Identity digests and device ids are compared through Objects2.equalsOrNull; the type
            // is compared by identity and the other fields with equals.
            if (this.protocolVersion != relationEvent.protocolVersion || !this.eventId.equals(relationEvent.eventId) || !this.relationId.equals(relationEvent.relationId) || !this.transcriptDigest.equals(relationEvent.transcriptDigest) || !this.senderPersonId.equals(relationEvent.senderPersonId) || !Objects2.equalsOrNull(this.senderIdentityDigest, relationEvent.senderIdentityDigest) || !Objects2.equalsOrNull(this.senderDeviceId, relationEvent.senderDeviceId) || !this.recipientPersonId.equals(relationEvent.recipientPersonId) || !Objects2.equalsOrNull(this.recipientIdentityDigest, relationEvent.recipientIdentityDigest) || !Objects2.equalsOrNull(this.recipientDeviceId, relationEvent.recipientDeviceId) || !this.payload.equals(relationEvent.payload) || !this.payloadDigest.equals(relationEvent.payloadDigest) || this.createdAt != relationEvent.createdAt || this.validUntil != relationEvent.validUntil || !this.signature.equals(relationEvent.signature)) {
                return false;
            }
        }
        return true;
    }

    public final boolean verifySignature(final IdentityRecord sender, final IdentityRecord recipient, final RelationEndpoints relationEndpoints) {
        sender.getClass();
        recipient.getClass();
        // The identity checks come first and short-circuit. The Ed25519 check runs only when the
        // endpoints, both person ids and both identity digests match, and it uses the sender's
        // signing key over the signature-domain encoding of toFieldMap.
        return this.getClock().equals(relationEndpoints) && recipient.personId.equals(this.recipientPersonId) && Objects2.equalsOrNull(recipient.identityDigest(), this.recipientIdentityDigest) && sender.personId.equals(this.senderPersonId) && Objects2.equalsOrNull(sender.identityDigest(), this.senderIdentityDigest) && RelationProtocol.verifyEd25519(sender.signingKey, RelationProtocol.encodeDomainSeparated("LSSP/0-EXP6-RELATION-EVENT-SIGNATURE", this.toFieldMap()), this.signature);
    }

    @Override
    public final int hashCode() {
        // Chains the fields that equals compares with multiplier 31, mixing in the payload and the
        // signature bytes through their own hashes.
        return HashUtil.hashLong(HashUtil.hashLong(HashUtil.hashString((HashUtil.hashString(HashUtil.hashString(HashUtil.hashString(HashUtil.hashString(HashUtil.hashString(HashUtil.hashString(HashUtil.hashString(HashUtil.hashString(HashUtil.hashString(this.protocolVersion.hashCode() * 31, 31, this.eventId), 31, this.relationId.value), 31, this.transcriptDigest.value), 31, this.senderPersonId.value), 31, this.senderIdentityDigest.value), 31, this.senderDeviceId), 31, this.recipientPersonId.value), 31, this.recipientIdentityDigest.value), 31, this.recipientDeviceId) + this.payload.hashCode()) * 31, 31, this.payloadDigest.value), 31, this.createdAt), 31, this.validUntil) + Arrays.hashCode(this.signature.bytes);
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder("RelationEvent(eventType=");
        sb.append(this.protocolVersion);
        sb.append(", eventId=");
        sb.append(this.eventId);
        sb.append(", relationId=");
        sb.append(this.relationId);
        sb.append(", transcriptDigest=");
        sb.append(this.transcriptDigest);
        sb.append(", senderPersonId=");
        sb.append(this.senderPersonId);
        sb.append(", senderIdentityDigest=");
        sb.append(this.senderIdentityDigest);
        sb.append(", senderDeviceId=");
        sb.append(this.senderDeviceId);
        sb.append(", recipientPersonId=");
        sb.append(this.recipientPersonId);
        sb.append(", recipientIdentityDigest=");
        sb.append(this.recipientIdentityDigest);
        sb.append(", recipientDeviceId=");
        sb.append(this.recipientDeviceId);
        sb.append(", payload=");
        sb.append(this.payload);
        sb.append(", payloadDigest=");
        sb.append(this.payloadDigest);
        sb.append(", createdAt=");
        sb.append(this.createdAt);
        // validUntil and the signature label are appended through HashUtil.appendLongPart; the
        // signature then prints with its own toString.
        HashUtil.appendLongPart(sb, ", validUntil=", this.validUntil, ", signature=");
        return sb.append(this.signature).append(")").toString();
    }
}
