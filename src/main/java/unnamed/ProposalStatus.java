package unnamed;

/**
 * How sending a table proposal ended: SENT, or TABLE_CHANGED when the table changed meanwhile and
 * the screen goes back to the table list.
 */
public enum ProposalStatus {
    SENT,
    TABLE_CHANGED
}
