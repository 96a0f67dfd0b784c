package unnamed;

/**
 * What a table offer was made against, taken once on the main thread: the offer, whether it was
 * still offered, the table, the controller's generation and clock origin, the offer's request id,
 * the session and its current peer. The offer check compares the controller with it later; it
 * reads the same values under its own names (token, accepted, epoch, expiry, revision, context),
 * and the offer is confirmed when the session had a peer and armed when the clock origin was
 * known.
 */
public final class OfferRequest {
    public final CancelToken offer;
    public final boolean offered;
    public final Object tableId;
    public final long generation;
    public final Long origin;
    public final long requestId;
    public final AppSession session;
    public final PeerConnection peer;

    public final Object token;
    public final boolean accepted;
    public final boolean confirmed;
    public final boolean armed;
    public final long epoch;
    public final Long expiry;
    public final long revision;
    public final Object context;

    public OfferRequest(CancelToken offer, boolean offered, Object tableId, long generation, Long origin, long requestId, AppSession session, PeerConnection peer) {
        this.offer = offer;
        this.offered = offered;
        this.tableId = tableId;
        this.generation = generation;
        this.origin = origin;
        this.requestId = requestId;
        this.session = session;
        this.peer = peer;
        this.token = offer;
        this.accepted = offered;
        this.confirmed = peer != null;
        this.armed = origin != null;
        this.epoch = generation;
        this.expiry = origin;
        this.revision = requestId;
        this.context = session;
    }

    @Override
    public final String toString() {
        return "OfferRequest(request=" + requestId + ", offered=" + offered + ")";
    }
}
