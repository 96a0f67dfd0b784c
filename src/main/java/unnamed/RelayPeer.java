package unnamed;

/** The relay a batch of notes goes to, by the relay index its envelopes name. */
public final class RelayPeer {
    public final int relayId;

    public RelayPeer(int relayId) {
        this.relayId = relayId;
    }
}
