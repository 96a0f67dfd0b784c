package unnamed;

/**
 * Kind of a relation control event. The wire name is the constant's name, read as code, value,
 * label or kind by the codecs. Constants follow the relation's lifecycle, and the ledger compares their
 * ordinal(), so the order must stay.
 */
public enum EventType {
    FRIEND_ACCEPT,
    RELATION_ACK,
    RELATION_REVOKE;

    public static final ImmutableEnumList ENTRIES = new ImmutableEnumList(values());

    public final String code = name();
    public final String value = code;
    public final String label = code;
    public final String kind = code;
}
