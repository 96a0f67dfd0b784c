/*
 * Event source for RELATION_REVOKE that carries a single revokeId. buildPayload yields a CBOR map
 * with one text entry, "revokeId". getEventName returns the id itself. equals and hashCode depend
 * only on revokeId, so two payloads built from "r1" are equal.
 */
package unnamed;

public final class RelationRevokePayload implements LsspEventSource {

    public final String revokeId;

    @Override
    public final CborMap buildPayload() {
        ValuePair[] pairs = new ValuePair[1];
        CborText value = new CborText(this.revokeId);
        pairs[0] = new ValuePair("revokeId", value);
        return RelationProtocol.fromPairs(pairs);
    }

    @Override
    public final String getEventName() {
        return this.revokeId;
    }

    @Override
    public final boolean equals(final Object o) {
        // A null revokeId would throw here; equality never falls back to identity for payloads
        // that share an id.
        return this == o || (o instanceof RelationRevokePayload && this.revokeId.equals(((RelationRevokePayload)o).revokeId));
    }

    @Override
    public final EventType getEventType() {
        return EventType.RELATION_REVOKE;
    }

    @Override
    public final int hashCode() {
        return this.revokeId.hashCode();
    }

    @Override
    public final String toString() {
        return ResourceUtils.concat3("RelationRevokePayload(revokeId=", this.revokeId, ")");
    }

    public RelationRevokePayload(final String revokeId) {
        this.revokeId = revokeId;
        // The id is checked by RelationProtocol.requireBoundedToken after it is stored, as the
        // last step of construction.
        RelationProtocol.requireBoundedToken(revokeId, "revokeId");
    }
}
