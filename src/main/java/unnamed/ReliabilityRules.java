package unnamed;

import java.util.List;

/**
 * Lookups and checks the reducer applies when a terminal receipt arrives for one of its outbound
 * reliable events.
 */
public final class ReliabilityRules {
    private ReliabilityRules() {
    }

    public static void requireId(String value, String label) {
        ProtocolCodec.requireIdentifier(value, label);
    }

    /** The queued outbound event with this id, or null. */
    public static ReliableEvent findOutbox(String eventId, List outbox) {
        for (Object item : outbox) {
            if (((ReliableEvent) item).eventId.equals(eventId)) {
                return (ReliableEvent) item;
            }
        }
        return null;
    }

    public static UnconfirmedRecord findUnconfirmed(String eventId, List unconfirmed) {
        for (Object item : unconfirmed) {
            if (((UnconfirmedRecord) item).event.eventId.equals(eventId)) {
                return (UnconfirmedRecord) item;
            }
        }
        return null;
    }

    public static ReceiptRecord findCompleted(String eventId, List completed) {
        for (Object item : completed) {
            if (((ReceiptRecord) item).event.eventId.equals(eventId)) {
                return (ReceiptRecord) item;
            }
        }
        return null;
    }

    public static ReliabilityRelation findBasis(DurableReliabilityState state, String relationId) {
        return ProtocolCodec.findRelationById(state, relationId);
    }

    /** The relations with the one of the same relationId replaced. */
    public static List replaceBasis(List relations, ReliabilityRelation relation) {
        return ProtocolCodec.replaceOrAppend(relations, relation);
    }

    /** A terminal receipt must name exactly the event it answers. */
    public static void requireReceiptMatches(ReliableEvent event, TerminalReceipt receipt) {
        if (!receipt.eventId.equals(event.eventId) || receipt.eventType != event.eventType || !receipt.relationId.equals(event.relationId)
                || !receipt.transcriptDigest.equals(event.transcriptDigest) || !receipt.controlRef.equals(event.controlRef)
                || !receipt.semanticDigest.equals(event.semanticDigest) || receipt.createdAt != event.createdAt
                || receipt.validUntil != event.validUntil) {
            throw new ReliabilityException("RECEIPT_EVENT_MISMATCH", "Receipt does not match its outbound event");
        }
    }
}
