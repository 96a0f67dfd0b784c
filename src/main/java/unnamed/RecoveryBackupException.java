package unnamed;

/**
 * The message carries the reason's enum name. reason is kept for callers that branch on it.
 */
public final class RecoveryBackupException extends IllegalArgumentException {
    public final ErrorCode4 reason;

    public RecoveryBackupException(ErrorCode4 reason) {
        super("Recovery backup failure: " + reason.name());
        this.reason = reason;
    }
}
