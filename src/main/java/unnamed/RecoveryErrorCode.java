/*
 * Lists twelve named recovery failure codes; the enum has no fields or methods beyond its
 * constants.
 */
package unnamed;

public enum RecoveryErrorCode {
    RECOVERY_LOCKED,
    ENCRYPTION_KEY_ORPHAN,
    ENCRYPTION_KEY_MISSING,
    ENCRYPTION_KEY_INVALID,
    CIPHERTEXT_INVALID,
    DECRYPT_FAILED,
    GENERATION_MISMATCH,
    CONTEXT_MISMATCH,
    STALE_HEAD,
    PRIVATE_MATERIAL_REJECTED,
    KEYSTORE_FAILURE,
    PUBLISHED_STATE_MISMATCH
}
