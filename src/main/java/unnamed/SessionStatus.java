package unnamed;

/**
 * Where a media import offer stands: offered to the table, confirmed by the user, or cancelled
 * by a newer import. A new offer starts as OFFERED.
 */
public enum SessionStatus {
    OFFERED,
    CONFIRMED,
    CANCELLED
}
