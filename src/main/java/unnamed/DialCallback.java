package unnamed;

/**
 * A sink of one lane's notify connection, picked by mode. Every event is stamped with the router
 * generation and dial counter of the dial that made the connection, so the router drops (and
 * closes) events of a connection that is no longer current. Mode 0 takes the stream frames
 * (receipt keys to verify), mode 1 the opened pair sessions (pair events), and mode 2 the notify
 * messages: a route key and its revision.
 */
public final class DialCallback implements Transform {
    public final NotifyRouter router;
    public final Lane lane;
    public final long generation;
    public final long dialId;
    public final int mode;

    public DialCallback(NotifyRouter router, Lane lane, long generation, long dialId, int mode) {
        this.router = router;
        this.lane = lane;
        this.generation = generation;
        this.dialId = dialId;
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.mode) {
            case 0:
                this.router.enqueue(new VerifyEvent(this.lane, this.generation, this.dialId, (SessionKeys) value));
                return Unit.INSTANCE;
            case 1:
                this.router.enqueue(new EpochEventPair(this.lane, this.generation, this.dialId, (RelayNotifyPairEvent) value));
                return Unit.INSTANCE;
            case 2: {
                // The message data is wiped once this returns, so the route key is kept as text.
                IncomingMessage message = (IncomingMessage) value;
                this.router.enqueue(new RoutingHint(this.lane, this.generation, this.dialId, ExceptionUtil.toText(message.data), message.sequence));
                return Unit.INSTANCE;
            }
            default:
                throw new IllegalStateException("No notify sink for mode " + this.mode);
        }
    }
}
