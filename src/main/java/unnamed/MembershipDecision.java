package unnamed;

/**
 * This person's answer to a proposed table, run on the table controller's scheduler: mode 0
 * accepts the proposal at the given revision (signs this person's approval and keeps it), mode 1
 * declines it by leaving that revision. The table screen is refreshed afterwards.
 */
public final class MembershipDecision implements Task {
    public final TableController controller;
    public final String tableId;
    public final long revision;
    public final int mode;

    public MembershipDecision(TableController controller, String tableId, long revision, int mode) {
        this.controller = controller;
        this.tableId = tableId;
        this.revision = revision;
        this.mode = mode;
    }

    @Override
    public final Object execute() {
        SocialState state = controller.requireSession().tableManager.tableStore;
        if (mode == 0) {
            Controller proposal = state.getProposal(revision, tableId);
            if (proposal == null) {
                throw new IllegalStateException("Required value was null.");
            }
            SocialState.applyRecord(state, proposal, true, null, null, 0);
        } else {
            state.leaveTable(tableId, revision, false);
        }
        controller.refresh();
        return UnitType.a;
    }
}
