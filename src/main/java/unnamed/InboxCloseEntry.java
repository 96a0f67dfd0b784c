package unnamed;

/**
 * An inbox that is still open here, as listed for closing: its id and state, the signer's key in
 * hex, the contact, the consent generation and the service key (which may be null).
 */
public final class InboxCloseEntry {
    public final String id;
    public final SlotState2 state;
    public final String signer;
    public final String contactId;
    public final long generation;
    public final String serviceKey;
    // The same values under the names the sync pass reads: the inbox id (peerId), the signer key
    // matched against contact labels (ref), the contact (accountId), the generation (epoch) and
    // the service key (peerKey).
    public final String peerId, ref, accountId, peerKey;
    public final long epoch;

    public InboxCloseEntry(String id, SlotState2 state, String signer, String contactId, long generation, String serviceKey) {
        this.id = id;
        this.state = state;
        this.signer = signer;
        this.contactId = contactId;
        this.generation = generation;
        this.serviceKey = serviceKey;
        this.peerId = id;
        this.ref = signer;
        this.accountId = contactId;
        this.epoch = generation;
        this.peerKey = serviceKey;
    }

    @Override
    public final String toString() {
        return "InboxCloseEntry(state=" + this.state + ")";
    }
}
