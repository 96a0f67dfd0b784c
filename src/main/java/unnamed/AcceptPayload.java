package unnamed;

import java.util.List;

/**
 * Body of a FRIEND_ACCEPT event: its own id and the digests of the requests it accepts.
 */
public final class AcceptPayload {
    public final String acceptId;
    public final List requestDigests;

    public AcceptPayload(String acceptId, List requestDigests) {
        acceptId.getClass();
        requestDigests.getClass();
        this.acceptId = acceptId;
        this.requestDigests = requestDigests;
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
