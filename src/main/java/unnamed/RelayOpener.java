package unnamed;

/**
 * Opens a fresh connection to one note relay for a tracked note (mode 0), over the protocol
 * generation the client speaks; the result is the pending connection.
 */
public final class RelayOpener implements Task {
    public final NoteClient client;
    public final int relayId;
    public final int mode;

    public RelayOpener(NoteClient client, int relayId, int mode) {
        this.client = client;
        this.relayId = relayId;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        NoteClient owner = this.client;
        return DraraNexRelayClient.sendRequest$default(owner.noteConnector, this.relayId,
                owner.useV2 ? "draranex-note/2" : "draranex-note/1", new NoopSupplier(25), null, 24);
    }
}
