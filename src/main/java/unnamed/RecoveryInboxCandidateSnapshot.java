package unnamed;

/** One place an exchange may deliver to: its origin id and the inbox id, null while none is known. */
public final class RecoveryInboxCandidateSnapshot {
    public final String originId;
    public final String inbox;

    public RecoveryInboxCandidateSnapshot(String originId, String inbox) {
        this.originId = originId;
        this.inbox = inbox;
    }
}
