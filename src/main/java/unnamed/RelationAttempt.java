/*
 * Validates and carries one relation packet attempt: a typed event or receipt body, its digest, an
 * id and an issue/expiry window in milliseconds. The constructor rejects an inconsistent attempt
 * at build time, encode writes it as a CBOR map, and isValidAt judges the window against a
 * caller's clock with skew allowed.
 */
package unnamed;

public final class RelationAttempt {

    public final long issuedAt;
    public final long expiresAt;
    public final AttemptKind kind;
    public final ServiceHost body;
    public final HexDigest bodyDigest;
    public final String attemptId;

    public RelationAttempt(AttemptKind packetType, ServiceHost body, HexDigest bodyDigest, String attemptId, long issuedAt, long expiresAt) {
        body.getClass();
        this.kind = packetType;
        this.body = body;
        this.bodyDigest = bodyDigest;
        this.attemptId = attemptId;
        this.issuedAt = issuedAt;
        this.expiresAt = expiresAt;
        RelationProtocol.requireBoundedToken(attemptId, "attemptId");
        // From here each check reports BODY_DIGEST_MISMATCH whatever its cause; first the stored
        // digest must equal the body's getSettings() value.
        if (!bodyDigest.equals(body.getSettings())) {
            RelationProtocol.fail(VerificationError.BODY_DIGEST_MISMATCH, "Invalid relation attempt", null);
            throw null;
        }
        // The kind must be EVENT_ATTEMPT exactly when the body is a RelationEvent and
        // RECEIPT_ATTEMPT exactly when it is a RelationReceipt; issuedAt must be non-negative and
        // expiresAt strictly later.
        if (packetType == AttemptKind.EVENT_ATTEMPT != (body instanceof RelationEvent) || packetType == AttemptKind.RECEIPT_ATTEMPT != (body instanceof RelationReceipt) || issuedAt < 0 || expiresAt <= issuedAt) {
            RelationProtocol.fail(VerificationError.BODY_DIGEST_MISMATCH, "Invalid relation attempt", null);
            throw null;
        }
        long expiry = expiresAt;
        // Lifetime must be between 1 and 30 seconds
        if (30000 + issuedAt < expiry || expiry < issuedAt + 1000) {
            RelationProtocol.fail(VerificationError.BODY_DIGEST_MISMATCH, "Invalid relation attempt", null);
            throw null;
        }
        // Only event bodies are checked further: the attempt may not expire after the event's
        // validUntil, though equal is allowed.
        if (!(body instanceof RelationEvent) || expiry <= ((RelationEvent) body).validUntil) {
            return;
        }
        RelationProtocol.fail(VerificationError.BODY_DIGEST_MISMATCH, "Invalid relation attempt", null);
        throw null;
    }

    public final byte[] encode() {
        // Eight entries, with version 0 and the protocol string as constants; the body goes in as
        // its own CBOR map and the digest as its hex string.
        ValuePair[] pairs = new ValuePair[8];
        CborInteger version = new CborInteger(0L);
        pairs[0] = new ValuePair("version", version);

        CborString stringVal = new CborString("LSSP/0-EXP6-RELATION");
        pairs[1] = new ValuePair("protocol", stringVal);

        CborString stringVal2 = new CborString(this.kind.wireName);
        pairs[2] = new ValuePair("packetType", stringVal2);

        CborMap codec = this.body.getCodec();
        pairs[3] = new ValuePair("body", codec);

        CborString bodyDigestStringVal = new CborString(bodyDigest.value);
        pairs[4] = new ValuePair("bodyDigest", bodyDigestStringVal);

        CborString attemptIdStringVal = new CborString(this.attemptId);
        pairs[5] = new ValuePair("attemptId", attemptIdStringVal);

        CborInteger issuedAtCborInt = new CborInteger(this.issuedAt);
        pairs[6] = new ValuePair("issuedAt", issuedAtCborInt);

        CborInteger expiresAtCborInt = new CborInteger(this.expiresAt);
        pairs[7] = new ValuePair("expiresAt", expiresAtCborInt);

        return TableProtocol.encodeCbor(RelationProtocol.mapOf(pairs), CborOptions.DEFAULT);
    }

    public final boolean isValidAt(long nowMillis) {
        ServiceHost relationPacket = this.body;
        if (nowMillis < 0) {
            return false;
        }
        // Allowed clock skew in milliseconds
        long skew = 120000;
        // issuedAt may lead the clock by up to the skew, but expiresAt gets none: with now 100000,
        // issuedAt 220000 passes, 220001 fails, and expiresAt 100000 already fails.
        if (this.issuedAt > nowMillis + skew || this.expiresAt <= nowMillis) {
            return false;
        }
        RelationEvent body = null;
        if (relationPacket instanceof RelationEvent) {
            body = (RelationEvent) relationPacket;
        }
        if (body == null) {
            return true;
        }
        // For an event body the event must also be live (created no later than now plus skew,
        // validUntil after now), the attempt may start at most skew before the event's createdAt,
        // and it must end by validUntil.
        return body.createdAt <= nowMillis + skew && body.validUntil > nowMillis && this.issuedAt >= (body.createdAt - skew) && this.expiresAt <= body.validUntil;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RelationAttempt) || this.kind != ((RelationAttempt) other).kind) {
            return false;
        }
        RelationAttempt relationAttempt = (RelationAttempt) other;
        if (!Objects2.equal(this.body, relationAttempt.body) || !this.bodyDigest.equals(relationAttempt.bodyDigest) || !this.attemptId.equals(relationAttempt.attemptId) || this.issuedAt != relationAttempt.issuedAt || this.expiresAt != relationAttempt.expiresAt) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Fields enter the hash in the order kind, body, digest, id, issuedAt, expiresAt, the same
        // fields equals compares.
        int hashCode = (this.body.hashCode() + (this.kind.hashCode() * 31)) * 31;
        HexDigest hexDigest = this.bodyDigest;

        String str = this.attemptId;
        return Long.hashCode(this.expiresAt) + HashUtil.hashLong(HashUtil.hashString(HashUtil.hashString(hashCode, 31, hexDigest.value), 31, str), 31, this.issuedAt);
    }

    @Override
    public final String toString() {
        return "RelationAttempt(packetType=" + this.kind + ", body=" + this.body + ", bodyDigest=" + this.bodyDigest + ", attemptId=" + this.attemptId + ", issuedAt=" + this.issuedAt + ", expiresAt=" + this.expiresAt + ')';
    }
}
