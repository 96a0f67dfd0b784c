package unnamed;

/**
 * The first step of a relation transfer over a meeting session (mode 0): the relation attempt,
 * which must still be valid at the time the transfer started, in its encoding.
 */
public final class AttemptCallback implements Task {
    public final SyncSession2 session;
    public final RelationAttempt attempt;
    public final Route route;
    public final long now;
    public final int mode;

    public AttemptCallback(SyncSession2 session, RelationAttempt attempt, Route route, long now, int mode) {
        this.session = session;
        this.attempt = attempt;
        this.route = route;
        this.now = now;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        this.session.checkOpen();
        ProtocolCodecs.ensure(this.attempt.isValidAt(this.now), ErrorCode2.EXPIRED);
        return this.attempt.encode();
    }
}
