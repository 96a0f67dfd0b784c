package unnamed;

/**
 * What a relation attempt carries: an event, a receipt for one, or a recovery hand-over. The
 * packetType on the wire is the constant's name.
 */
public enum AttemptKind {
    EVENT_ATTEMPT,
    RECEIPT_ATTEMPT,
    RECOVERY;

    public static final ImmutableEnumList ENTRIES = new ImmutableEnumList(values());

    public final String wireName = name();
}
