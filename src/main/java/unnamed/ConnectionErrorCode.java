/*
 * Names of connection failure kinds, as plain constants with no data.
 */
package unnamed;

public enum ConnectionErrorCode {
    CLOSED,
    REVOKED,
    CONFIG,
    TLS,
    PIN,
    PROTOCOL,
    TIMEOUT,
    POW_LIMIT,
    STATE,
    IO,
    CAPACITY,
    REMOTE_BUSY,
    REMOTE_THROTTLED
}
