package unnamed;

/**
 * Completions on a lane's notify connection, tagged with the router generation and dial counter
 * they belong to. Kind 0 follows a dial: the client's disconnect future completes with the
 * client once the relay's hello is accepted, which queues a ConnectEvent; a dial that fails
 * queues a Failure2 before the relay. Kind 1 follows a settlement query: a failure resets the
 * lane, a success wakes the router loop.
 */
public final class CompletionHandler implements BinaryOperation {
    public final NotifyRouter router;
    public final Lane lane;
    public final long generation;
    public final long dialId;
    public final int kind;

    public CompletionHandler(NotifyRouter router, Lane lane, long generation, long dialId, int kind) {
        this.router = router;
        this.lane = lane;
        this.generation = generation;
        this.dialId = dialId;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object result, Object failure) {
        NotifyRouter router = this.router;
        Lane lane = this.lane;
        if (this.kind == 0) {
            if (failure == null) {
                router.enqueue(new ConnectEvent(lane, this.generation, this.dialId, (RelayNotifyClient) result));
            } else {
                router.enqueue(new Failure2(lane, this.generation, this.dialId, true));
            }
        } else if (failure != null) {
            router.enqueue(new Failure2(lane, this.generation, this.dialId, false));
        } else if (router.isCurrentSession(lane, this.generation, this.dialId)) {
            router.drainTrigger.get();
        }
        return Unit.INSTANCE;
    }
}
