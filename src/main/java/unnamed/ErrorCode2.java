package unnamed;

/**
 * Why a persona (meeting, contact or invitation) operation was refused.
 */
public enum ErrorCode2 {
    INVALID_STATE,
    INVALID_VALUE,
    INVALID_KEY,
    INVALID_DIGEST,
    INVALID_SIGNATURE,
    IDENTITY_BINDING_MISMATCH,
    AUTHORITY_CHANGED,
    SERVICE_MISMATCH,
    CONTACT_BLOCKED,
    EXPIRED,
    AUTHENTICATED_ENVELOPE_EXPIRED,
    NETWORK,
    STORAGE,
    EXPLICIT_IO_UNCERTAIN,
    INTEGRITY_PROVIDER_FAILURE
}
