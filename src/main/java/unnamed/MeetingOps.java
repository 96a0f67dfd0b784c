package unnamed;

import android.content.Context;

/**
 * Removal of a meeting's stored session state: the "dpb1_" composite store a session account
 * keeps for each meeting.
 */
public final class MeetingOps {
    private MeetingOps() {
    }

    /** The meeting's session store under alias, opened with the account's installation and binding key. */
    private static CompositeStateStore open(Context context, String alias, ExistingAccount account) {
        OpenedAccount opened = account.openAccount(context);
        return new CompositeStateStore(context, alias, opened.primary.deviceId, opened.tertiary);
    }

    /**
     * What removing the meeting stored under alias finds: ABSENT with nothing published, EMPTY
     * with no state, POST_COMMIT once its bootstrap committed a request (the peer may already hold
     * it), else RETIRED: a meeting that never committed is retired by its removal. removalKey and
     * now name the removal the caller checked.
     */
    public static RemovalResult removeMeeting(Context context, String alias, ExistingAccount account, String removalKey, long now) {
        Preconditions.require(MeetingStore.REMOVAL_KEY.matches(removalKey) && now >= 0L);
        TicketState phase = WireFormat.readBackupState(context, alias, account, null, 0L).phase;
        return new RemovalResult(phase == TicketState.PRECOMMIT ? TicketState.RETIRED : phase);
    }

    /** Deletes the meeting's journal and keys while the durable cleanup intent holds. */
    public static void purge(Context context, String alias, ExistingAccount account, Condition durableIntent) {
        open(context, alias, account).cleanupSession(durableIntent);
    }
}
