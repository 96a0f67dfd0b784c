package unnamed;

import java.util.Arrays;

/**
 * The inbox side of a sweeper as its message handler reads it: the recovery store (primary), the
 * current service state (secondary, a task) and the sweeper it belongs to (tertiary, held by a
 * holder). It loads the inboxes this account holds grants for, their grants, and starts the
 * exchange of a return proposal received on one of them.
 */
public final class InboxGrantBasis {
    public final RecoveryStore primary;
    public final ReflectiveAction secondary;
    public final SessionKeyHolder tertiary;

    public InboxGrantBasis(RecoveryStore primary, ReflectiveAction secondary, SessionKeyHolder tertiary) {
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    /**
     * The stored inbox record of an inbox id (32 lowercase hex characters), checked against the
     * current services. A bad id or a missing record fails with STORAGE; the caller closes it.
     */
    public final RecoveryInboxRecord loadInbox(String inboxId) {
        byte[] data = HashUtil.matchesRegex("[0-9a-f]{32}", inboxId) ? primary.readEntry("inbox-".concat(inboxId)) : null;
        if (data == null) {
            Failures.raise(SyncStatus.STORAGE);
            return null;
        }
        try {
            RecoveryInboxRecord inbox = Utils.parseInbox(data);
            ((DualHolder) secondary.run()).keyForInbox(inbox.relayId, inbox.instanceId);
            return inbox;
        } finally {
            Arrays.fill(data, 0, data.length, (byte) 0);
        }
    }

    /** The write grant stored for the inbox, opened against its record and the services; none fails with STORAGE. */
    public final RecoveryWriteGrantEntry loadGrant(String inboxId, RecoveryInboxRecord inbox, DualHolder serviceKeys) {
        byte[] grantBytes = primary.readEntry("grant-".concat(inboxId));
        if (grantBytes == null) {
            Failures.raise(SyncStatus.STORAGE);
            return null;
        }
        try {
            return GrantCodec.openGrant(inbox, grantBytes, serviceKeys);
        } finally {
            Arrays.fill(grantBytes, 0, grantBytes.length, (byte) 0);
        }
    }

    /** Whether the exchange under this marker is done: concluded or retired. */
    public final boolean hasDoneMarker(String marker) {
        return hasEntry("concluded-".concat(marker)) || hasEntry("retired-".concat(marker));
    }

    private boolean hasEntry(String name) {
        byte[] entry = primary.readEntry(name);
        if (entry == null) {
            return false;
        }
        Arrays.fill(entry, (byte) 0);
        return true;
    }

    /**
     * A return proposal received on the inbox: its exchange starts under the marker, on the
     * answering side, with the inbox as its context.
     */
    public final void handleGrantReturn(String marker, String inboxId, SessionKeyHolder counterpart) {
        RecoveryReturnProposal proposal = (RecoveryReturnProposal) counterpart.target;
        ((InboxSweeper) tertiary.target).start(marker, false, inboxId, new ReviewPair(proposal.grantEntry, proposal));
    }
}
