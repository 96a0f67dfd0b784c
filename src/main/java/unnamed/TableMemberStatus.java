package unnamed;

/** Whether a table member still takes part in the table, or was removed from it. */
public enum TableMemberStatus {
    ACTIVE,
    REMOVED;
}
