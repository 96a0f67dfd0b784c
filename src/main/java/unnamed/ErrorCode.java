/*
 * Ten error categories, declared as plain enum constants without extra data.
 */
package unnamed;

public enum ErrorCode {
    CONFIG,
    SCHEMA,
    INSTANCE_MISMATCH,
    QUOTA,
    CLOSED,
    DEADLINE,
    TLS,
    IO,
    RESPONSE,
    GUARD,

}
