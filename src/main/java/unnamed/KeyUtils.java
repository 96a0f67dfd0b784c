package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Ledger queries behind the checks of DurableReliabilityState: every durable event with the ledger
 * it sits in, the outbound events, and whether an event agrees with its relation's basis.
 */
public final class KeyUtils {
    private KeyUtils() {
    }

    /**
     * Every event of the four ledgers: outbox and unconfirmed outbound events without a receipt,
     * completed outbound events and inbound events with theirs.
     */
    public static List ledgerEntries(DurableReliabilityState state) {
        ArrayList entries = new ArrayList();
        for (Object event : state.outbox) {
            entries.add(new EventRecord((ReliableEvent) event, "outbox"));
        }
        for (Object item : state.completedOutbound) {
            ReceiptRecord record = (ReceiptRecord) item;
            entries.add(new EventRecord(record.event, "completedOutbound", true, record.receipt));
        }
        for (Object item : state.unconfirmedOutbound) {
            entries.add(new EventRecord(((UnconfirmedRecord) item).event, "unconfirmedOutbound"));
        }
        for (Object item : state.inboundReceipts) {
            ReceiptRecord record = (ReceiptRecord) item;
            entries.add(new EventRecord(record.event, "inboundReceipts", false, record.receipt));
        }
        return entries;
    }

    /** The outbox, completed and unconfirmed outbound events, in that order. */
    public static ArrayList outboundEvents(DurableReliabilityState state) {
        ArrayList events = new ArrayList(state.outbox);
        for (Object item : state.completedOutbound) {
            events.add(((ReceiptRecord) item).event);
        }
        for (Object item : state.unconfirmedOutbound) {
            events.add(((UnconfirmedRecord) item).event);
        }
        return events;
    }

    public static ReliabilityRelation findRelation(DurableReliabilityState state, String relationId) {
        return ProtocolCodec.findRelationById(state, relationId);
    }

    /** Two events of one relation must name the same transcript and peer. */
    public static void checkSameBasis(ReliableEvent first, ReliableEvent event) {
        if (!first.transcriptDigest.equals(event.transcriptDigest) || !first.peerPersonId.equals(event.peerPersonId)
                || !first.peerDeviceId.equals(event.peerDeviceId)) {
            ErrorReporter.fail("RELATION_BINDING_COLLISION", "Events of one relation name different bases");
            throw null;
        }
    }

    /** An event must name its relation's transcript and peer. */
    public static void checkEventBasis(ReliabilityRelation relation, ReliableEvent event) {
        if (!relation.transcriptDigest.equals(event.transcriptDigest) || !relation.peerPersonId.equals(event.peerPersonId)
                || !relation.peerDeviceId.equals(event.peerDeviceId)) {
            ErrorReporter.fail("RELATION_BINDING_COLLISION", "Event relation binding mismatch");
            throw null;
        }
    }

    /** Whether the peer's FRIEND_ACCEPT for this relation was received and applied. */
    public static boolean hasAppliedInboundAccept(DurableReliabilityState state, ReliableEvent ack) {
        return ProtocolCodec.hasAcceptedFriend(state, ack);
    }

    /** Whether our own FRIEND_ACCEPT for this relation is in one of the outbound ledgers. */
    public static boolean hasOutboundAccept(DurableReliabilityState state, ReliableEvent ack) {
        return ProtocolCodec.hasFriendAcceptInList(state, ack);
    }
}
