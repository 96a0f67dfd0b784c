/*
 * Nine error codes, covering schema, limit, authentication, mismatch, duplicate, routing and
 * closed failures.
 */
package unnamed;

public enum ErrorCode11 {
    INVALID_SCHEMA,
    LIMIT_EXCEEDED,
    AUTHENTICATION_FAILED,
    SEED_MISMATCH,
    PIN_MISMATCH,
    EPOCH_MISMATCH,
    DUPLICATE,
    ROUTE_NOT_ALLOWED,
    CLOSED
}
