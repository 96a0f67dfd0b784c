/*
 * Fourteen verification failure codes, covering schema, fields, identity, signatures, bindings,
 * expiry, encoding, size, links, HPKE and plaintext.
 */
package unnamed;

public enum VerificationError2 {
    INVALID_SCHEMA,
    UNKNOWN_FIELD,
    INVALID_VALUE,
    INVALID_IDENTITY,
    INVALID_SIGNATURE,
    IDENTITY_BINDING_MISMATCH,
    OFFER_BINDING_MISMATCH,
    RECIPIENT_MISMATCH,
    EXPIRED,
    NON_CANONICAL,
    SIZE_LIMIT,
    INVALID_LINK,
    HPKE_AUTHENTICATION_FAILED,
    INVALID_PLAINTEXT;

}
