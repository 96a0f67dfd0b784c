package unnamed;

/**
 * Error names of the share protocol and its HTTP/2 transport. Replies carry the name, which is
 * looked up again through all.
 */
public enum ErrorCode3 {
    INVALID,
    UNAUTHORIZED,
    STORAGE,
    LIMIT,
    STALE,
    REPLAY,
    EXPIRED,
    CLOSED,
    NOT_PRESENT,
    UNCERTAIN,
    PROTOCOL_ERROR,
    INTERNAL_ERROR;

    public static final ImmutableEnumList all = new ImmutableEnumList(values());
    public static final ImmutableEnumList ENTRIES = all;
}
