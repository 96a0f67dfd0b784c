package unnamed;

/**
 * Whether an expiry entry still runs or has ended.
 */
public enum EntryState {
    ACTIVE,
    EXPIRED
}
