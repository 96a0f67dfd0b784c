package unnamed;

/**
 * Body of a RELATION_ACK event: the id of the FRIEND_ACCEPT it acknowledges.
 */
public final class AckPayload {
    public final String acceptId;

    public AckPayload(String acceptId) {
        acceptId.getClass();
        this.acceptId = acceptId;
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
