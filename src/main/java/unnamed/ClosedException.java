package unnamed;

/**
 * A relay connection, session or request that ended with the given reason. The detail code is
 * zero unless the peer sent one.
 */
public final class ClosedException extends RuntimeException {
    public final ConnectionErrorCode reason;
    public final int detail;

    public ClosedException(ConnectionErrorCode reason, int detail) {
        super(reason.name());
        this.reason = reason;
        this.detail = detail;
    }

    public ClosedException(ConnectionErrorCode reason) {
        this(reason, 0);
    }
}
