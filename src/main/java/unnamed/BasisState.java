package unnamed;

/**
 * Lifecycle of a relation between two devices: PENDING until our accept goes out, ACCEPT_SENT
 * until the peer's ack, then ACTIVE, and REVOKED for good. The wire name is the constant's name.
 */
public enum BasisState {
    PENDING,
    ACCEPT_SENT,
    ACTIVE,
    REVOKED;

    public static final ImmutableEnumList ENTRIES = new ImmutableEnumList(values());
}
