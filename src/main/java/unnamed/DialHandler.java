package unnamed;

/**
 * The health check of a lane's notify connection: the connection stays healthy only while the
 * dial that made it is still the lane's current one (same router generation and dial counter).
 */
public final class DialHandler implements Task {
    public final NotifyRouter router;
    public final Lane lane;
    public final long generation;
    public final long dialId;
    public final int kind;

    public DialHandler(NotifyRouter router, Lane lane, long generation, long dialId, int kind) {
        this.router = router;
        this.lane = lane;
        this.generation = generation;
        this.dialId = dialId;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        return Boolean.valueOf(this.router.isCurrentSession(this.lane, this.generation, this.dialId));
    }
}
