package unnamed;

/**
 * A read of a document or stored entry did not complete; reason says why (busy, timed out,
 * cancelled or unreadable).
 */
public final class ReadException extends IllegalStateException {
    public final LockFailure reason;

    public ReadException(LockFailure reason) {
        super(reason.name());
        this.reason = reason;
    }
}
