package unnamed;

/**
 * Body of a RELATION_ACK event: the id of the FRIEND_ACCEPT it acknowledges.
 */
public final class AckPayload implements LsspEventSource {
    public final String acceptId;

    public AckPayload(String acceptId) {
        acceptId.getClass();
        this.acceptId = acceptId;
    }

    /** {"acceptId": text}. */
    @Override
    public final CborMap buildPayload() {
        return RelationProtocol.fromPairs(new ValuePair("acceptId", new StringValue2(acceptId)));
    }

    @Override
    public final String getEventName() {
        return acceptId;
    }

    @Override
    public final EventType getEventType() {
        return EventType.RELATION_ACK;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof AckPayload && acceptId.equals(((AckPayload) other).acceptId);
    }

    @Override
    public final int hashCode() {
        return acceptId.hashCode();
    }

    @Override
    public final String toString() {
        return "AckPayload(acceptId=" + acceptId + ")";
    }
}
