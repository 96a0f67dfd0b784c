package unnamed;

/**
 * Completion steps of a SecureSession2. Kind 1 runs once every future the closing session still
 * tracked has finished, and settles the session's own future. Kind 2 follows one request run with
 * a timeout: a request that failed leaves the exchange in an unknown state, so the session closes.
 * Kind 0 follows the session's opening: once it has succeeded, its handshake tracker records the
 * FINISHED stage.
 */
public final class SessionCleanup implements BinaryOperation {
    public final SecureSession2 session;
    public final int kind;

    public SessionCleanup(SecureSession2 session, int kind) {
        this.session = session;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object result, Object failure) {
        switch (this.kind) {
            case 0: {
                SessionKeyHolder tracker = this.session.tokenStore;
                if (failure == null && tracker != null) {
                    tracker.ensureEntry(HandshakeStage.FINISHED);
                }
                return Unit.INSTANCE;
            }
            case 1:
                this.session.readyFuture.complete(Unit.INSTANCE);
                return Unit.INSTANCE;
            default:
                if (failure != null) {
                    this.session.close();
                }
                return Unit.INSTANCE;
        }
    }
}
