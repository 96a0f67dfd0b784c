package unnamed;

/**
 * How long shared things stay readable: short leases (v1) or leases bound to the owner's
 * presence at the table (v3), which are also long.
 */
public enum LeaseMode {
    SHORT_LEASE_V1,
    PRESENCE_BOUND_V3
}
