package unnamed;

/** The frame listener slot of a connection's decoder, as the connection handler reads and sets it. */
public final class ChannelContext {
    public final TransportChannel decoder;

    public ChannelContext(TransportChannel decoder) {
        this.decoder = decoder;
    }

    /** The listener decoded frames go to, or null while none is set. */
    public FrameWriter current() {
        return this.decoder.getSessionInfo();
    }

    public void set(FrameWriter listener) {
        this.decoder.setStreamListener(listener);
    }
}
