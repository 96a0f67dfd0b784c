package unnamed;

/**
 * Why the identity vault could not be read, created or trusted.
 */
public enum VaultErrorCode {
    UNINITIALIZED,
    PARTIAL_STATE,
    MARKER_MISSING,
    MARKER_INVALID,
    BLOB_MISSING,
    BLOB_INVALID,
    IDENTITY_INVALID,
    KEY_MISSING,
    KEY_INVALID,
    KEY_EXPORTABLE,
    KEYSTORE_FAILURE,
    DECRYPT_FAILED,
    CONTEXT_MISMATCH,
    POST_WRITE_MISMATCH,
    IO_UNCERTAIN,
    STORAGE_UNAVAILABLE,
    WRITER_BUSY
}
