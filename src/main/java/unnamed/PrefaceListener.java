package unnamed;

/**
 * The first listener of a connection's decoder: the peer's first frame must be SETTINGS (its
 * connection preface). Every frame is then handed on to the connection's stream listener.
 */
public final class PrefaceListener implements FrameWriter {
    public final Http2Connection connection;
    public boolean prefaceReceived;

    public PrefaceListener(Http2Connection connection) {
        this.connection = connection;
    }

    /** The stream listener, once the preface was received. */
    public FrameWriter next() {
        if (!this.prefaceReceived) {
            throw new IllegalStateException("PROTOCOL_ERROR: First received frame was not SETTINGS.");
        }
        return this.connection.streamListener;
    }

    @Override
    public int writeData(Channel4 frame, int streamId, AbstractByteBuf buf, int padding, boolean endStream) throws HintedException {
        return next().writeData(frame, streamId, buf, padding, endStream);
    }

    @Override
    public void writeFrame(Channel4 frame, byte frameType, int streamId, FrameFlags flags, AbstractByteBuf payload) {
        next().writeFrame(frame, frameType, streamId, flags, payload);
    }

    @Override
    public void writeGoAway(Channel4 frame, long lastStreamId) {
        next().writeGoAway(frame, lastStreamId);
    }

    @Override
    public void writeHeaders(Channel4 frame, int streamId, EntryList headers, int dependentStreamId, boolean endStream) throws HintedException {
        next().writeHeaders(frame, streamId, headers, dependentStreamId, endStream);
    }

    @Override
    public void writeHeadersWithPriority(Channel4 frame, int streamId, EntryList headers, int streamDependency, short weight, boolean exclusive, int padding, boolean endStream) throws HintedException {
        next().writeHeadersWithPriority(frame, streamId, headers, streamDependency, weight, exclusive, padding, endStream);
    }

    @Override
    public void writePing(Channel4 frame, int errorCode, int data) throws HintedException {
        next().writePing(frame, errorCode, data);
    }

    @Override
    public void writePingAck(Channel4 frame, long data) {
        next().writePingAck(frame, data);
    }

    @Override
    public void writePriority(Channel4 frame, int streamId, int streamDependency, short weight, boolean exclusive) {
        next().writePriority(frame, streamId, streamDependency, weight, exclusive);
    }

    @Override
    public void writePushPromise(Channel4 frame, int streamId, int promisedStreamId, EntryList headers, int padding) throws HintedException {
        next().writePushPromise(frame, streamId, promisedStreamId, headers, padding);
    }

    @Override
    public void writeRstStream(Channel4 frame, int streamId, long errorCode) {
        next().writeRstStream(frame, streamId, errorCode);
    }

    @Override
    public void writeSettings(Channel4 frame, IndexedMap settings) throws HintedException {
        this.prefaceReceived = true;
        next().writeSettings(frame, settings);
    }

    @Override
    public void writeSettingsAck(Channel4 frame) {
        next().writeSettingsAck(frame);
    }

    @Override
    public void writeWindowUpdate(Channel4 frame, int streamId, long windowSizeIncrement, AbstractByteBuf buf) throws HintedException {
        next().writeWindowUpdate(frame, streamId, windowSizeIncrement, buf);
    }
}
