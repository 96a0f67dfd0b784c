package unnamed;

/**
 * Builds a command's coordinator status from the published head: the status of the durable
 * session, the head's generation and the durable plaintext it was published with.
 */
public final class ResultBuildTask implements Task {
    public final SecureWireSession wire;
    public final PortStatus status;
    public final CompositeHead published;
    public final byte[] durable;
    public final int mode;

    public ResultBuildTask(SecureWireSession wire, PortStatus status, CompositeHead published, byte[] durable, int mode) {
        this.wire = wire;
        this.status = status;
        this.published = published;
        this.durable = durable;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        return this.wire.createWireResult(this.status, this.published.journalHead.generation, this.durable);
    }
}
