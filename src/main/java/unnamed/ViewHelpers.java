package unnamed;

/** Builders of the records the app sends to a relay. */
public final class ViewHelpers {
    private ViewHelpers() {
    }

    /**
     * A 512-byte note relay request of the given kind: the fields in the order of
     * TableProtocol.buildNoteBytes, which lays them out; bits of defaults zero or drop them there.
     */
    public static byte[] createRecord(int kind, byte[] routeIdHash, byte[] sessionId, byte[] outboxTag, byte[] inboxTag,
            NoteLease handle, NoteLease invite, byte[] receiptTag, byte[] pushTokenHash, int defaults) {
        return TableProtocol.buildNoteBytes(kind, routeIdHash, sessionId, outboxTag, inboxTag, handle, invite, receiptTag,
                pushTokenHash, defaults);
    }
}
