/*
 * Decodes inbound frames from a byte stream and relays connection events to a shared connection
 * store. The constructor attaches a flow controller to the store's status, creating one if absent,
 * and gives it the channel's frame writer. decodeFrame slices whole payloads from the input and
 * hands them to the reader with the preface listener; after a connection-level failure, further
 * input is discarded. goAway enforces that the last stream id never rises, then notifies the
 * store's listeners and queues a task, while verifyContentLength feeds per-stream byte counters.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class Http2Connection implements TransportChannel {
    public static final Tag LOG = LoggerFactory3.getLogger(Http2Connection.class.getName());
    public FrameHandler frameListener;
    public FrameWriter streamListener;
    public FrameWriter prefaceListener = new PrefaceListener(this);
    public final boolean clientSide;
    public final boolean pushEnabled;
    public final SettingsConsumer settingsConsumer;
    public final NodeStore connection;
    public final IndexedTarget streamKey;
    public final Http2FrameReader delegateReader;
    public final SocketTransport socketChannel;
    public final TableProtocol requestVerifier;

    public Http2Connection(NodeStore connection, SocketTransport socketChannel, Http2FrameReader reader, TableProtocol requestVerifier, boolean autoAckSettings, boolean pushEnabled, boolean clientSide) {
        this.clientSide = clientSide;
        this.pushEnabled = pushEnabled;
        // With automatic settings acknowledgement no consumer is kept; otherwise the socket
        // channel itself must implement SettingsConsumer or the cast fails.
        if (autoAckSettings) {
            this.settingsConsumer = null;
        } else {
            this.settingsConsumer = (SettingsConsumer) socketChannel;
        }
        StreamStatus status = connection.status;
        this.connection = connection;
        this.streamKey = connection.newKey();
        this.delegateReader = reader;
        this.socketChannel = socketChannel;
        Checks.notNull(requestVerifier, "requestVerifier");
        this.requestVerifier = requestVerifier;
        FlowController flowController = status.flowController;
        // The flow controller lives on the shared status, so a later connection over the same
        // store reuses it; it must be an InboundFlowController for the cast below.
        if (flowController == null) {
            flowController = new InboundFlowController(connection);
            status.flowController = flowController;
        }
        InboundFlowController inboundFlowController = (InboundFlowController) flowController;
        OutboundFrameWriter frameWriter = socketChannel.frameWriter();
        Checks.notNull(frameWriter, "frameWriter");
        inboundFlowController.frameWriter = frameWriter;
    }

    @Override
    public final void decodeFrame(HandlerContext ctx, AbstractByteBuf input, List out) throws HeaderException {
        FrameWriter listener = this.prefaceListener;
        Http2FrameReader reader = this.delegateReader;
        // Once readError is set, all remaining input is skipped so no partial frame is reparsed.
        if (reader.readError) {
            input.skipBytes(input.readableBytes());
            return;
        }
        try {
            // A false readingHeaders flag resumes straight at the payload wait; otherwise
            // preProcessFrame must report a frame ready.
            while (!reader.readingHeaders || reader.preProcessFrame(input)) {
                int available = input.readableBytes();
                int payloadLength = reader.payloadLength;
                // Example: payloadLength 20 with 12 bytes readable stops here, leaving the bytes
                // in input for the next call.
                if (available < payloadLength) {
                    break;
                }
                AbstractByteBuf payload = input.readSlice(payloadLength);
                // The flag is set before handling so the next pass asks preProcessFrame again.
                reader.readingHeaders = true;
                reader.verifyFrameState();
                reader.processPayload(ctx, payload, listener);
                if (!input.isReadable()) {
                    break;
                }
            }
            return;
        } catch (HeaderException e) {
            int code = HeaderException.DEFAULT_CODE;
            // Only connection-level errors stop further reading
            reader.readError = !(e instanceof StreamHeaderException);
            throw e;
        } catch (RuntimeException e) {
            reader.readError = true;
            throw e;
        } catch (Throwable e) {
            reader.readError = true;
            ByteArrayConstants.rethrow(e);
            return;
        }
    }

    @Override
    public final void setHandler(FrameHandler frameHandler) {
        this.frameListener = frameHandler;
    }

    @Override
    public final InboundFlowController getFlowController() {
        return (InboundFlowController) this.connection.status.flowController;
    }

    @Override
    public final NodeStore getRemoteSettings() {
        return this.connection;
    }

    @Override
    public final void close() {
        Http2FrameReader connectionReader = this.delegateReader;
        // Clearing the reference after release keeps a second close from releasing twice.
        DelegatingHandler pending = connectionReader.pending;
        if (pending != null) {
            ((CborEncoder) pending.delegate).release();
            connectionReader.pending = null;
        }
    }

    public final void goAway(HandlerContext ctx, int lastStreamId, long errorCode, AbstractByteBuf debugData) throws HeaderException, HintedException {
        // The write happens before the stream-id check, so it goes out even when the check throws.
        this.streamListener.writeWindowUpdate((Channel4) ctx, lastStreamId, errorCode, debugData);
        NodeStore connection = this.connection;
        ArrayList listeners = connection.listeners;
        StreamStatus status = connection.status;
        int previous = status.lastStreamId;
        // A negative stored id accepts any value. Example: stored 7 allows 5 or 7 but rejects 9.
        if (previous >= 0 && previous < lastStreamId) {
            throw HeaderException.of(ErrorCode3.PROTOCOL_ERROR, "lastStreamId MUST NOT increase. Current value: %d new value: %d", previous, lastStreamId);
        }
        status.lastStreamId = lastStreamId;
        // A throwing listener is logged and skipped, so the rest are still notified.
        for (int i = 0; i < listeners.size(); i++) {
            try {
                ((EventHandler) listeners.get(i)).onEvent(lastStreamId, errorCode, debugData);
            } catch (Throwable th) {
                NodeStore.LOG.warn("Caught Throwable from listener onGoAwayReceived.", th);
            }
        }
        connection.submit(new GoAwayTask(lastStreamId, status, 2));
    }

    @Override
    public final FrameWriter getSessionInfo() {
        return this.streamListener;
    }

    public final void verifyContentLength(StreamHandle handle, int bytes, boolean endOfStream) throws HeaderException {
        AbstractStream stream = (AbstractStream) handle;
        IndexedTarget streamKey = this.streamKey;
        ByteCounter counter = (ByteCounter) stream.getProperty(streamKey);
        // Streams without a counter under this connection's key are not checked.
        if (counter != null) {
            try {
                boolean server = this.connection.status.server;
                counter.onBytes(stream.id, bytes, server, endOfStream);
            } catch (Throwable e) {
                // On the final frame the counter is removed whether counting succeeds or throws;
                // earlier frames keep it attached.
                if (endOfStream) {
                    stream.removeProperty(streamKey);
                }
                throw e;
            }
            if (endOfStream) {
                stream.removeProperty(streamKey);
                return;
            }
        }
    }

    @Override
    public final void setStreamListener(FrameWriter listener) {
        Checks.notNull(listener, "listener");
        this.streamListener = listener;
    }
}
