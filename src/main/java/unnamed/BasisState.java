package unnamed;

/**
 * Lifecycle of a relation between two devices: PENDING until our accept goes out, ACCEPT_SENT
 * until the peer's ack, then ACTIVE, and REVOKED for good. The wire name is the constant's name.
 */
public enum BasisState {
    PENDING(1),
    ACCEPT_SENT(2),
    ACTIVE(3),
    REVOKED(4);

    public static final ImmutableEnumList ENTRIES = new ImmutableEnumList(values());

    /** How far the relation has progressed; replaying the ledgers only ever raises it. */
    public final int rank;

    /** The name written to the durable snapshot. */
    public final String wireName = name();

    BasisState(int rank) {
        this.rank = rank;
    }
}
