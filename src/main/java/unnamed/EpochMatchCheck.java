/*
 * A deferred check that yields true only while the table controller still holds the expected
 * connection handle and also accepts the participant's offer. The constructor's argument order
 * picks the mode. The two modes differ only in how a null expected handle is treated.
 */
package unnamed;

public final class EpochMatchCheck
implements Task {
    public final int mode;
    public final TableController context;
    public final LiveTableHandle expected;
    public final Participant candidate;

    /**
     * Controller-first order selects mode 1, which has no null guard on the handle.
     */
    public EpochMatchCheck(TableController tableController, LiveTableHandle liveTableHandle, Participant participant) {
        this.mode = 1;
        this.context = tableController;
        this.expected = liveTableHandle;
        this.candidate = participant;
    }

    /**
     * Handle-first order selects mode 0, which rejects a null handle up front.
     */
    public EpochMatchCheck(LiveTableHandle liveTableHandle, TableController tableController, Participant participant) {
        this.mode = 0;
        this.expected = liveTableHandle;
        this.context = tableController;
        this.candidate = participant;
    }

    @Override
    public final Object call() {
        switch (this.mode) {
            default: {
                TableController tableController = this.context;
                LiveTableHandle liveTableHandle = this.expected;
                Participant participant = this.candidate;
                // This compares identity, so a handle replaced since the task was made fails even
                // if equal in content. With both the handle and the connection null it passes, and
                // the offer check decides.
                if (tableController.connection != liveTableHandle) return false;
                if (tableController.isOfferValid(participant)) return true;
                return false;
            }
            case 0: 
        }
        LiveTableHandle liveTableHandle = this.expected;
        // Mode 0 returns false for a null handle, so a null connection can never count as a match
        // here.
        if (liveTableHandle == null) return false;
        TableController tableController = this.context;
        Participant participant = this.candidate;
        if (tableController.connection != liveTableHandle) return false;
        if (tableController.isOfferValid(participant)) return true;
        return false;
    }
}
