package unnamed;

/**
 * A clock probe stopped because the dispatcher stopped or its epoch moved on; reason tells which.
 */
public final class ProbeAbortedException extends IllegalStateException {
    public final ErrorCode3 reason;

    public ProbeAbortedException(ErrorCode3 reason) {
        super("Clock probe aborted: " + reason.name());
        this.reason = reason;
    }
}
