package unnamed;

/**
 * The encoder of an HTTP/2 connection: it writes the connection's frames through its frame
 * writer, opens a stream of the connection state when its first HEADERS go out, and half-closes
 * the local side through the lifecycle manager when a frame ends the stream.
 */
public final class SessionStack implements FrameSink {
    public final NodeStore connection;
    public final FrameEncoder frameWriter;
    public LifecycleManager lifecycle;

    public SessionStack(NodeStore connection, FrameEncoder frameWriter) {
        Checks.notNull(connection, "connection");
        Checks.notNull(frameWriter, "frameWriter");
        this.connection = connection;
        this.frameWriter = frameWriter;
    }

    @Override
    public OutboundFrameWriter frameWriter() {
        return this.frameWriter;
    }

    @Override
    public NodeStore connection() {
        return this.connection;
    }

    @Override
    public void setLifecycleManager(LifecycleManager manager) {
        Checks.notNull(manager, "lifecycleManager");
        this.lifecycle = manager;
    }

    private AbstractStream stream(int streamId) {
        Object stream = CountedMap.unwrapValue(this.connection.streams.get(streamId));
        return stream instanceof AbstractStream ? (AbstractStream) stream : null;
    }

    private void endLocal(AbstractStream stream, OutboundPromise promise) {
        if (stream != null && this.lifecycle != null) {
            this.lifecycle.closeLocalSide(stream, promise);
        }
    }

    @Override
    public EventHandle writeData(Channel4 ctx, int streamId, AbstractByteBuf data, int padding, boolean endStream, OutboundPromise promise) {
        AbstractStream stream = stream(streamId);
        if (stream == null || stream.isClosed()) {
            Releaser.release(data);
            return promise.setFailure(HintedException.of(ErrorDetails.STREAM_CLOSED, "Stream %d does not exist or is closed", streamId));
        }
        EventHandle result = this.frameWriter.writeData(ctx, streamId, data, padding, endStream, promise);
        if (endStream) {
            endLocal(stream, promise);
        }
        return result;
    }

    @Override
    public EventHandle writeHeaders(Channel4 ctx, int streamId, EntryList headers, int padding, boolean endStream, OutboundPromise promise) {
        AbstractStream stream = stream(streamId);
        if (stream == null) {
            StreamStatus local = this.connection.localEndpoint;
            stream = new AbstractStream(streamId, local);
            stream.state = Http2StreamState.OPEN;
            this.connection.streams.put(streamId, stream);
            local.activeStreams++;
        }
        EventHandle result = this.frameWriter.writeHeaders(ctx, streamId, headers, padding, endStream, promise);
        if (endStream) {
            endLocal(stream, promise);
        }
        return result;
    }

    @Override
    public EventHandle writeRstStream(Channel4 ctx, int streamId, long errorCode, OutboundPromise promise) {
        AbstractStream stream = stream(streamId);
        EventHandle result = this.frameWriter.writeRstStream(ctx, streamId, errorCode, promise);
        if (stream != null && !stream.isClosed()) {
            stream.close();
            this.connection.localEndpoint.activeStreams--;
        }
        return result;
    }

    @Override
    public EventHandle writeSettings(Channel4 ctx, IndexedMap settings, OutboundPromise promise) {
        return this.frameWriter.writeSettings(ctx, settings, promise);
    }

    @Override
    public EventHandle writeSettingsAck(Channel4 ctx, OutboundPromise promise) {
        return this.frameWriter.writeSettingsAck(ctx, promise);
    }

    @Override
    public EventHandle writePing(Channel4 ctx, boolean ack, long data, OutboundPromise promise) {
        return this.frameWriter.writePing(ctx, ack, data, promise);
    }

    @Override
    public EventHandle writeGoAway(Channel4 ctx, int lastStreamId, long errorCode, AbstractByteBuf debugData, OutboundPromise promise) {
        return this.frameWriter.writeGoAway(ctx, lastStreamId, errorCode, debugData, promise);
    }

    @Override
    public EventHandle writeWindowUpdate(Channel4 ctx, int streamId, int increment, OutboundPromise promise) {
        return this.frameWriter.writeWindowUpdate(ctx, streamId, increment, promise);
    }

    @Override
    public EventHandle writeFrame(Channel4 ctx, byte frameType, int streamId, int flags, AbstractByteBuf payload, OutboundPromise promise) {
        return this.frameWriter.writeFrame(ctx, frameType, streamId, flags, payload, promise);
    }

    @Override
    public void close() {
        this.frameWriter.close();
    }
}
