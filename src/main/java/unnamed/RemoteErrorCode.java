/*
 * Names nine remote error categories, from DENIED to INSTANCE_MISMATCH.
 */
package unnamed;

public enum RemoteErrorCode {
    DENIED,
    QUOTA,
    RATE_LIMITED,
    CONFLICT,
    GONE,
    CLOCK,
    UNAVAILABLE,
    SCHEMA,
    INSTANCE_MISMATCH;

    RemoteErrorCode() {
    }
}
