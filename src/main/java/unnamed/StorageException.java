package unnamed;

/**
 * A local encrypted store could not complete an operation; reason says why (closed, storage
 * failure, uncertain outcome...).
 */
public final class StorageException extends IllegalStateException {
    public final StorageStatus reason;

    public StorageException(StorageStatus reason) {
        super("Local store failure: " + reason.name());
        this.reason = reason;
    }
}
