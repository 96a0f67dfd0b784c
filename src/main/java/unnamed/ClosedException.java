package unnamed;

/**
 * A relay connection, session or request that ended with the given reason. The detail code is
 * zero unless the peer sent one.
 */
public final class ClosedException extends RuntimeException {
    public final ConnectionErrorCode reason;
    public final int detail;
    // The reason under the names callers read.
    public final ConnectionErrorCode code;
    public final ConnectionErrorCode kind;
    public final ConnectionErrorCode failure;
    public final ConnectionErrorCode error;

    public ClosedException(ConnectionErrorCode reason, int detail) {
        super(reason.name());
        this.reason = reason;
        this.detail = detail;
        this.code = reason;
        this.kind = reason;
        this.failure = reason;
        this.error = reason;
    }

    public ClosedException(ConnectionErrorCode reason) {
        this(reason, 0);
    }
}
