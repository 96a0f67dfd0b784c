package unnamed;

/** The relay an in-person exchange runs through, named by the id its route envelopes carry. */
public final class RelayConfig {
    public final String relayId;

    public RelayConfig(String relayId) {
        relayId.getClass();
        this.relayId = relayId;
    }
}
