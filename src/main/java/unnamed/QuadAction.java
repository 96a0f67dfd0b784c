package unnamed;

/**
 * A task over four captured values; the mode picks the action.
 * Mode 6 (ContentStore, ContentDeadline, Task, previous deadline): installs the new content
 * deadline and runs its check, inside the store's transaction.
 * Mode 22 (PersonaConnection, ExpiringEntry, Challenge2, MeetingCleanupSelection): restores the
 * chosen meeting once the UI stamp still holds and the relay key checks against the account.
 */
public final class QuadAction implements Task {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final int mode;

    public QuadAction(Object first, Object second, Object third, Object fourth, int mode) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        if (mode == 22) {
            PersonaConnection session = (PersonaConnection) first;
            ExpiringEntry stamp = (ExpiringEntry) second;
            Challenge2 relay = (Challenge2) third;
            MeetingCleanupSelection selection = (MeetingCleanupSelection) fourth;
            if (!session.resultHolder.tryClaim(stamp)) {
                Failures.error("MEETING_UI_CHANGED");
                return null;
            }
            session.verifyInvite(relay);
            session.reopen(selection.meetingId);
            return Unit.INSTANCE;
        }
        ContentStore store = (ContentStore) first;
        store.activeDeadline.set(second);
        ((Task) third).invoke();
        return Unit.INSTANCE;
    }
}
