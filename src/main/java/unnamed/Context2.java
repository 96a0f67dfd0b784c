package unnamed;

/** Why a shared note could not be sealed or opened. */
public enum Context2 {
    /** The note's access was revoked or its check failed. */
    REVOKED,
    /** A key, signature or tag did not verify. */
    AUTHENTICATION,
    /** The note was made for another reader or table. */
    CONTEXT,
    /** The note's lease window is over or not yet open. */
    EXPIRED,
    /** The bytes do not have the note's shape. */
    MALFORMED
}
