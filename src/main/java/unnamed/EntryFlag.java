package unnamed;

/**
 * Kinds of work a lease entry can have pending.
 */
public enum EntryFlag {
    TABLE,
    RECOVERY_WITNESS,
    MIGRATION
}
