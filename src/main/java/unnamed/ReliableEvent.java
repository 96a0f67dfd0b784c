/*
 * Event record with ten final fields that checks itself on construction and converts to a CborMap.
 * The constructor null-checks some values, assigns every field, then runs each through a
 * ProtocolCodec format check and requires validUntil to be after createdAt; copyOf rebuilds
 * through the same constructor, so copies are checked again. equals and hashCode cover all ten
 * values.
 */
package unnamed;

public final class ReliableEvent {
    public final String eventId;
    public final EventType eventType;
    /** The same value as eventType, under the name the ledger code reads. */
    public final EventType type;
    public final String relationId;
    public final String transcriptDigest;
    public final String controlRef;
    public final String semanticDigest;
    public final String peerPersonId;
    public final String peerDeviceId;
    public final long createdAt;
    public final long validUntil;

    public ReliableEvent(
        String eventId,
        EventType eventType,
        String relationId,
        String transcriptDigest,
        String controlRef,
        String semanticDigest,
        String peerPersonId,
        String peerDeviceId,
        long createdAt,
        long validUntil
    ) {
        // Only these four are null-checked here with getClass; the remaining references reach the
        // ProtocolCodec checks below as given.
        eventId.getClass();
        controlRef.getClass();
        semanticDigest.getClass();
        peerDeviceId.getClass();

        this.eventId = eventId;
        // Both names hold one value, so equals and hashCode need only eventType.
        this.eventType = this.type = eventType;
        this.relationId = relationId;
        this.transcriptDigest = transcriptDigest;
        this.controlRef = controlRef;
        this.semanticDigest = semanticDigest;
        this.peerPersonId = peerPersonId;
        this.peerDeviceId = peerDeviceId;
        this.createdAt = createdAt;
        this.validUntil = validUntil;

        // Checks run after all fields are assigned, in field order.
        ProtocolCodec.requireIdentifier(eventId, "eventId");
        ProtocolCodec.requireIdentifier(relationId, "relationId");
        ProtocolCodec.requireDigestHex(transcriptDigest, "transcriptDigest");
        ProtocolCodec.requireProtocolToken(controlRef);
        ProtocolCodec.requireDigestHex(semanticDigest, "semanticDigest");
        ProtocolCodec.requireIdentifier(peerPersonId, "peerPersonId");
        ProtocolCodec.requireIdentifier(peerDeviceId, "peerDeviceId");
        ProtocolCodec.requireSafeTime(createdAt, "createdAt");
        ProtocolCodec.requireSafeTime(validUntil, "validUntil");

        // Equal times are rejected: createdAt 100 with validUntil 100 fails, while validUntil 101
        // passes.
        if (validUntil <= createdAt) {
            ErrorReporter.report("INVALID_TIME", "validUntil must be greater than createdAt");
            throw null;
        }
    }

    /**
     * Keys follow field order; eventType is written as its value string and both times as CBOR
     * integers.
     */
    public CborMap toFields() {
        return ProtocolCodec.buildMap(new Pair[] {
            new Pair("eventId", new StringValue2(this.eventId)),
            new Pair("eventType", new StringValue2(this.eventType.value)),
            new Pair("relationId", new StringValue2(this.relationId)),
            new Pair("transcriptDigest", new StringValue2(this.transcriptDigest)),
            new Pair("controlRef", new StringValue2(this.controlRef)),
            new Pair("semanticDigest", new StringValue2(this.semanticDigest)),
            new Pair("peerPersonId", new StringValue2(this.peerPersonId)),
            new Pair("peerDeviceId", new StringValue2(this.peerDeviceId)),
            new Pair("createdAt", new CborInteger(this.createdAt)),
            new Pair("validUntil", new CborInteger(this.validUntil))
        });
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("ReliableEvent(eventId=");
        sb.append(this.eventId);
        sb.append(", eventType=");
        sb.append(this.eventType);
        sb.append(", relationId=");
        // The remaining labels and values are appended in field order through HashUtil, giving
        // ReliableEvent(eventId=..., ..., validUntil=...).
        HashUtil.appendAllParts(sb, this.relationId, ", transcriptDigest=", this.transcriptDigest, ", controlRef=");
        HashUtil.appendAllParts(sb, this.controlRef, ", semanticDigest=", this.semanticDigest, ", peerPersonId=");
        HashUtil.appendAllParts(sb, this.peerPersonId, ", peerDeviceId=", this.peerDeviceId, ", createdAt=");
        return sb.append(this.createdAt).append(", validUntil=").append(this.validUntil).append(")").toString();
    }

    @Override
    public int hashCode() {
        // Combines the fields in declaration order with multiplier 31, eventType by its own
        // hashCode; validUntil is added last without a further multiply.
        int r = this.eventId.hashCode() * 31;
        r = (this.eventType.hashCode() + r) * 31;
        r = HashUtil.hashString(r, 31, this.relationId);
        r = HashUtil.hashString(r, 31, this.transcriptDigest);
        r = HashUtil.hashString(r, 31, this.controlRef);
        r = HashUtil.hashString(r, 31, this.semanticDigest);
        r = HashUtil.hashString(r, 31, this.peerPersonId);
        r = HashUtil.hashString(r, 31, this.peerDeviceId);
        r = HashUtil.hashLong(r, 31, this.createdAt);
        return Long.hashCode(this.validUntil) + r;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ReliableEvent)) return false;
        ReliableEvent o = (ReliableEvent) other;
        if (!this.eventId.equals(o.eventId)) return false;
        // eventType is compared by reference.
        if (this.eventType != o.eventType) return false;
        if (!this.relationId.equals(o.relationId)) return false;
        if (!this.transcriptDigest.equals(o.transcriptDigest)) return false;
        if (!this.controlRef.equals(o.controlRef)) return false;
        if (!this.semanticDigest.equals(o.semanticDigest)) return false;
        if (!this.peerPersonId.equals(o.peerPersonId)) return false;
        if (!this.peerDeviceId.equals(o.peerDeviceId)) return false;
        if (this.createdAt != o.createdAt) return false;
        if (this.validUntil != o.validUntil) return false;
        return true;
    }

    /**
     * Passes every field back through the constructor, so the copy is validated again and shares
     * the same strings.
     */
    public static ReliableEvent copyOf(ReliableEvent e) {
        return new ReliableEvent(
            e.eventId,
            e.eventType,
            e.relationId,
            e.transcriptDigest,
            e.controlRef,
            e.semanticDigest,
            e.peerPersonId,
            e.peerDeviceId,
            e.createdAt,
            e.validUntil
        );
    }
}
