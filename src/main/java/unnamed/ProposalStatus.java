package unnamed;

/**
 * How sending a table proposal ended: SENT, TABLE_CHANGED when the table changed meanwhile and
 * the screen goes back to the table list, or RETRY when the send ended without either and the
 * proposal can be sent again.
 */
public enum ProposalStatus {
    SENT,
    TABLE_CHANGED,
    RETRY
}
