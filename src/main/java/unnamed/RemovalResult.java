package unnamed;

/**
 * What removing a meeting's stored state found or left: ABSENT, EMPTY and RETIRED are a finished
 * removal, POST_COMMIT one that went only partly through.
 */
public final class RemovalResult {
    public final TicketState state;

    public RemovalResult(TicketState state) {
        this.state = state;
    }
}
