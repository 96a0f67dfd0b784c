/*
 * Lists the reasons a verification can fail, from schema, field and value checks to key, digest,
 * signature and size limits.
 */
package unnamed;

public enum VerificationError {
    INVALID_SCHEMA,
    UNKNOWN_FIELD,
    INVALID_VALUE,
    INVALID_TOKEN,
    INVALID_DIGEST,
    INVALID_KEY,
    IDENTITY_BINDING_MISMATCH,
    PAYLOAD_DIGEST_MISMATCH,
    SIGNATURE_INVALID,
    RECEIPT_ID_MISMATCH,
    BODY_DIGEST_MISMATCH,
    NON_CANONICAL,
    SIZE_LIMIT
}
