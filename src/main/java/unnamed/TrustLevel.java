package unnamed;

/**
 * Why the relay trust store refused an update or a lookup.
 */
public enum TrustLevel {
    TRUST,
    SIGNATURE,
    VALIDITY,
    FORMAT,
    CONFLICT,
    ROLLBACK,
    CAPACITY,
    STORAGE,
    CLOSED
}
