package unnamed;

/** A reliability snapshot that does not decode, breaks its schema or is not canonical. */
public final class SnapshotException extends IllegalArgumentException {
    public final String code;

    public SnapshotException(String code, String message) {
        super(message);
        this.code = code;
    }
}
