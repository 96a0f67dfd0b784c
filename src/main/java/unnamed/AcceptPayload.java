package unnamed;

import java.util.List;

/**
 * Body of a FRIEND_ACCEPT event: its own id and the digests (HexDigest) of the requests it
 * accepts.
 */
public final class AcceptPayload implements LsspEventSource {
    public final String acceptId;
    public final List requestDigests;

    public AcceptPayload(String acceptId, List requestDigests) {
        acceptId.getClass();
        requestDigests.getClass();
        this.acceptId = acceptId;
        this.requestDigests = requestDigests;
    }

    /** {"acceptId": text, "requestDigests": [hex text, ...]}. */
    @Override
    public final CborMap buildPayload() {
        java.util.ArrayList digests = new java.util.ArrayList(requestDigests.size());
        for (Object digest : requestDigests) {
            digests.add(new StringValue2(((HexDigest) digest).value));
        }
        return RelationProtocol.fromPairs(new ValuePair("acceptId", new StringValue2(acceptId)), new ValuePair("requestDigests", new CborArray(digests)));
    }

    @Override
    public final String getEventName() {
        return acceptId;
    }

    @Override
    public final EventType getEventType() {
        return EventType.FRIEND_ACCEPT;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof AcceptPayload && acceptId.equals(((AcceptPayload) other).acceptId)
                && requestDigests.equals(((AcceptPayload) other).requestDigests);
    }

    @Override
    public final int hashCode() {
        return acceptId.hashCode() * 31 + requestDigests.hashCode();
    }

    @Override
    public final String toString() {
        return "AcceptPayload(acceptId=" + acceptId + ", requestDigests=" + requestDigests + ")";
    }
}
