package unnamed;

/**
 * The encoder of an HTTP/2 connection: it writes the connection's frames (RFC 9113, section 6)
 * through its frame writer and reports errors to the connection's lifecycle manager. Decorators
 * (control-frame and RST limits, stream buffering) wrap it.
 */
public interface FrameSink extends SocketTransport {
    NodeStore connection();

    /** The connection as it stands, as the frame codec's stream table reads it. */
    default NodeStore current() {
        return connection();
    }

    void setLifecycleManager(LifecycleManager manager);

    EventHandle writeData(Channel4 ctx, int streamId, AbstractByteBuf data, int padding, boolean endStream, OutboundPromise promise);

    EventHandle writeHeaders(Channel4 ctx, int streamId, EntryList headers, int padding, boolean endStream, OutboundPromise promise);

    EventHandle writeRstStream(Channel4 ctx, int streamId, long errorCode, OutboundPromise promise);

    EventHandle writeSettings(Channel4 ctx, IndexedMap settings, OutboundPromise promise);

    EventHandle writeSettingsAck(Channel4 ctx, OutboundPromise promise);

    EventHandle writePing(Channel4 ctx, boolean ack, long data, OutboundPromise promise);

    EventHandle writeGoAway(Channel4 ctx, int lastStreamId, long errorCode, AbstractByteBuf debugData, OutboundPromise promise);

    EventHandle writeWindowUpdate(Channel4 ctx, int streamId, int increment, OutboundPromise promise);

    EventHandle writeFrame(Channel4 ctx, byte frameType, int streamId, int flags, AbstractByteBuf payload, OutboundPromise promise);

    void close();
}
