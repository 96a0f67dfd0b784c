package unnamed;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Sends a table proposal from the propose screen, on the controller's worker: the next revision
 * of the table the screen showed (or a new table), with the chosen name, people, nicknames and
 * relay. The consent each person has given so far (their contact pin's stamp) goes with it, so
 * the table manager can refuse it if a consent changed. The screen hears SENT, TABLE_CHANGED when
 * the table moved on meanwhile, or RETRY.
 */
public final class TableSubmitTask implements Task {
    public final AppSession session;
    public final TableController controller;
    public final RosterMessage roster;
    public final RelayOption relay;
    public final SocialTableSnapshot snapshot;
    public final long token;
    public final Set invited;
    public final String tableName;
    public final Map nicknames;
    public final long startedAt;
    public final TaggedCallback callback;

    public TableSubmitTask(AppSession session, TableController controller, RosterMessage roster, RelayOption relay,
            SocialTableSnapshot snapshot, long token, Set invited, String tableName, Map nicknames, long startedAt,
            TaggedCallback callback) {
        this.session = session;
        this.controller = controller;
        this.roster = roster;
        this.relay = relay;
        this.snapshot = snapshot;
        this.token = token;
        this.invited = invited;
        this.tableName = tableName;
        this.nicknames = nicknames;
        this.startedAt = startedAt;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        ProposalStatus status = ProposalStatus.RETRY;
        try {
            if (session == null || !TableController.isSessionActive(controller, token, session)) {
                return Unit.INSTANCE;
            }
            SocialTableManager manager = session.tableManager;
            String tableId;
            long revision;
            String previous;
            if (snapshot != null) {
                Controller current = manager.getEntry(snapshot.revision, snapshot.tableId);
                if (current == null || !current.digest.equals(snapshot.digest)) {
                    status = ProposalStatus.TABLE_CHANGED;
                    return Unit.INSTANCE;
                }
                tableId = snapshot.tableId;
                revision = snapshot.revision + 1L;
                previous = current.digest;
            } else {
                tableId = java.util.UUID.randomUUID().toString();
                revision = 1L;
                previous = "-";
            }
            LookupFunction pins = new LookupFunction(manager, 5);
            Map consents = new LinkedHashMap();
            for (Object id : invited) {
                Object stamp = pins.apply(id);
                if (stamp != null) {
                    consents.put(id, stamp);
                }
            }
            manager.createTable(tableId, revision, tableName, previous, new LinkedHashSet(invited), nicknames, relay.relayId, consents);
            status = ProposalStatus.SENT;
            // The tables screen reads its tables again, the new one among them.
            controller.refreshInvites(token);
            return Unit.INSTANCE;
        } finally {
            TableController.postUpdate(controller, token, roster, callback, status);
        }
    }
}
