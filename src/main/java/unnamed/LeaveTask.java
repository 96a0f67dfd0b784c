package unnamed;

/**
 * The account actions of the meeting leave, chosen by kind, run as SwitchTask2 mode 12 runs them
 * (the account snapshot, the trust store and the relay key handler). Kind 1 leaves the selected
 * meeting: the account must still stand under the meeting's relay authority, the screen must
 * still be the one that asked and the leave must still be the pending one; then the meeting's
 * live session, when it is the one of the leave, is closed. The caller clears the pending leave
 * and reads the meeting list again afterwards.
 */
public final class LeaveTask implements ActionHandler {
    public final Challenge2 meeting;
    public final PersonaConnection controller;
    public final ExpiringEntry token;
    public final PendingLeave pending;
    public final int kind;

    public LeaveTask(Challenge2 meeting, PersonaConnection controller, ExpiringEntry token, PendingLeave pending, int kind) {
        this.meeting = meeting;
        this.controller = controller;
        this.token = token;
        this.pending = pending;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object info, Object store, Object relayKeys) {
        if (this.kind != 1) {
            throw new IllegalStateException("LeaveTask kind " + this.kind);
        }
        this.meeting.checkAgainst((AccountSnapshot) info);
        PersonaConnection controller = this.controller;
        if (!controller.resultHolder.isCurrent(this.token) || controller.pendingLeave != this.pending) {
            throw new IllegalStateException("MEETING_UI_CHANGED");
        }
        MeetingSession session = controller.session;
        if (session != null && session.meetingId.equals(this.pending.meetingId)) {
            // The field is cleared before closing, so no one uses the session while it ends.
            controller.session = null;
            session.close();
        }
        return Unit.INSTANCE;
    }
}
