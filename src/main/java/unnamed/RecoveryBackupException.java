package unnamed;

/**
 * The message carries the reason's enum name. reason is kept for callers that branch on it.
 */
public final class RecoveryBackupException extends IllegalArgumentException {
    public final ErrorCode11 reason;

    public RecoveryBackupException(ErrorCode11 reason) {
        super("Recovery backup failure: " + reason.name());
        this.reason = reason;
    }
}
