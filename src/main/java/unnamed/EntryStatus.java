package unnamed;

/** Where a notice-table entry stands: idle, posted and waiting, or done. */
public enum EntryStatus {
    IDLE,
    POST,
    DONE
}
