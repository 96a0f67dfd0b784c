package unnamed;

/**
 * A NOTIFY frame received over CONTROL, as the notify handler reads it: its kind (1 carries a
 * delegation, 2 a receipt), the binding it was sent under, the channel it names and its payload.
 * Closing wipes the payload.
 */
public final class ControlFrame implements AutoCloseable {
    public final NotifyFrame frame;
    public final int kind;
    public final Peer binding;
    public final String channel;
    public final byte[] payload;

    public ControlFrame(NotifyFrame frame) {
        this.frame = frame;
        this.kind = frame.frameType;
        this.binding = frame.sender;
        this.channel = frame.label;
        this.payload = frame.secret;
    }

    @Override
    public final void close() {
        frame.close();
    }
}
