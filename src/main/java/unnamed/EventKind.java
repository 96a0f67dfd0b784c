package unnamed;

/**
 * Seven event kinds, also the kinds of a relay's service endpoints. The wire code is the
 * ordinal plus one; LIVE, NOTE and NOTIFY endpoints carry their own port.
 */
public enum EventKind {
    INGRESS,
    DELIVERY,
    NOTE,
    NOTIFY,
    MEETING,
    PROVISION,
    RECOVERY;

    /** The endpoint kind of live table sessions is the delivery kind. */
    public static final EventKind LIVE = DELIVERY;
    public static final ImmutableEnumList ENTRIES = new ImmutableEnumList(values());

    public final long code = ordinal() + 1;
    public final boolean hasPort = ordinal() >= 1 && ordinal() <= 3;
    // MEETING, PROVISION and RECOVERY endpoints have no port of their own: the ingress reaches
    // them by their key, the endpoint's server name.
    public final boolean keyed = ordinal() >= 4;
}
