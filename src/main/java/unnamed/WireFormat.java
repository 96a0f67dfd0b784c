package unnamed;

import android.content.Context;

import java.util.Arrays;

/** Reads of a meeting's "dpb1_" session state, as the cleanup runs check it. */
public final class WireFormat {
    private WireFormat() {
    }

    /**
     * The state stored under name, opened with the account's installation and binding key: ABSENT
     * when nothing was published, EMPTY with no state, PRECOMMIT before the bootstrap committed a
     * request and POST_COMMIT from then on. A given expected head must be the one stored, and the
     * stored generation must be at least minGeneration.
     */
    public static BackupState readBackupState(Context context, String name, ExistingAccount account, PublishedHead expected, long minGeneration) {
        OpenedAccount opened = account.openAccount(context);
        CompositeHead head = new CompositeStateStore(context, name, opened.primary.deviceId, opened.tertiary).inspectState();
        if (head == null) {
            return new BackupState(TicketState.ABSENT, null);
        }
        Preconditions.require((expected == null || expected.equals(head.journalHead)) && head.journalHead.generation >= minGeneration);
        byte[] plain = head.plaintext;
        if (plain == null) {
            return new BackupState(TicketState.EMPTY, null);
        }
        try {
            PortCompositeKey holder = ExceptionUtil.decodeComposite(plain);
            BootstrapReducer reducer = TableProtocol.restoreBootstrapState(holder.role, holder.displayName, opened.secondary,
                    opened.primary.deviceId, holder.portState);
            boolean committed = reducer.state.phase.code >= SessionPhase.REQUEST_COMMITTED.code;
            return new BackupState(committed ? TicketState.POST_COMMIT : TicketState.PRECOMMIT, holder.role);
        } finally {
            Arrays.fill(plain, (byte) 0);
        }
    }
}
