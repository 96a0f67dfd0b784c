/*
 * Names eight failure kinds as plain constants with no fields.
 */
package unnamed;

public enum ProofFailure {
    POW,
    RATE_LIMITED,
    CONFLICT,
    QUOTA,
    CLOCK,
    UNAVAILABLE,
    INSTANCE_MISMATCH,
    SCHEMA
}
