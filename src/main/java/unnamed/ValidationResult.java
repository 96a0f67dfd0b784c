/*
 * Four validation outcomes: schema, canonical encoding, binding and signature failures.
 */
package unnamed;

public enum ValidationResult {
    INVALID_SCHEMA,
    NON_CANONICAL,
    BINDING_MISMATCH,
    SIGNATURE_INVALID
}
