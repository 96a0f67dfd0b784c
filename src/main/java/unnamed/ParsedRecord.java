package unnamed;

/**
 * A 512-byte relay record as TableProtocol.parseRecord reads it: its kind (1 to 6), the primary
 * and secondary note leases (both null for the lease-free kind 4 form, the secondary null when
 * its token area is all zero) and its sequence.
 */
public final class ParsedRecord {
    public final byte routeType;
    public final NoteLease primary;
    public final NoteLease secondary;
    public final long sequence;

    public ParsedRecord(byte routeType, NoteLease primary, NoteLease secondary, long sequence) {
        this.routeType = routeType;
        this.primary = primary;
        this.secondary = secondary;
        this.sequence = sequence;
    }
}
