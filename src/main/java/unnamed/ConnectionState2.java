/*
 * Enumerates seven constants, INVALID through CLOSED, with no fields or methods.
 */
package unnamed;

public enum ConnectionState2 {
    INVALID,
    PEER,
    CONTEXT,
    SEQUENCE,
    AUTHENTICATION,
    LIMIT,
    CLOSED
}
