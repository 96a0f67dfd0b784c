package unnamed;

/**
 * Where a person stands for us: seated at the current table, invited and pending, a plain contact,
 * or reachable only for notes or data.
 */
public enum ContactState {
    CURRENT_TABLE,
    PENDING,
    CONTACT,
    NOTE,
    DATA
}
