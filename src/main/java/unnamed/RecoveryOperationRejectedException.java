/*
 * Illegal-state exception for a rejected recovery operation; it keeps the SyncStatus and puts its
 * enum name in the message.
 */
package unnamed;

public final class RecoveryOperationRejectedException extends IllegalStateException {
    public final SyncStatus operation;

    public RecoveryOperationRejectedException(SyncStatus operation) {
        super(ResourceUtils.concat("Recovery operation rejected: ", operation.name()));
        this.operation = operation;
    }
}
