package unnamed;

/**
 * Runs when a relay session's closeFuture settles. It completes with the session's binding once
 * the session is open; a failure (the open failed or the session closed first) finishes the
 * session with that failure and releases it from its transport's pending slot.
 */
public final class CloseHandler implements BinaryOperation {
    public final RelaySession session;
    public final int kind;

    public CloseHandler(RelaySession session, int kind) {
        this.session = session;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object result, Object failure) {
        if (failure != null) {
            RelaySession session = this.session;
            RelaySession.onFinished(session.owner, (Throwable) failure, session, null);
        }
        return Unit.INSTANCE;
    }
}
