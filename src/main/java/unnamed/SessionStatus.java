package unnamed;

/**
 * Where a media import offer stands: offered to the table, or confirmed by the user. A new
 * offer starts as OFFERED.
 */
public enum SessionStatus {
    OFFERED,
    CONFIRMED
}
