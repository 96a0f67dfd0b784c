package unnamed;

/**
 * The mailbox directions between the two sides A and B of a session, and the admin mailbox.
 */
public enum Direction {
    A2B_READ,
    A2B_WRITE,
    B2A_READ,
    B2A_WRITE,
    ADMIN;

    /** The direction's number in relay capabilities. */
    public final int code = ordinal();
}
