package unnamed;

/** An HTTP/2 encoder that hands every call on to the encoder it wraps; subclasses override what they limit. */
public abstract class DecoratingEncoder implements FrameSink {
    public final FrameSink delegate;

    protected DecoratingEncoder(FrameSink delegate) {
        Checks.notNull(delegate, "delegate");
        this.delegate = delegate;
    }

    @Override
    public OutboundFrameWriter frameWriter() {
        return delegate.frameWriter();
    }

    @Override
    public NodeStore connection() {
        return delegate.connection();
    }

    @Override
    public void setLifecycleManager(LifecycleManager manager) {
        delegate.setLifecycleManager(manager);
    }

    @Override
    public EventHandle writeData(Channel4 ctx, int streamId, AbstractByteBuf data, int padding, boolean endStream, OutboundPromise promise) {
        return delegate.writeData(ctx, streamId, data, padding, endStream, promise);
    }

    @Override
    public EventHandle writeHeaders(Channel4 ctx, int streamId, EntryList headers, int padding, boolean endStream, OutboundPromise promise) {
        return delegate.writeHeaders(ctx, streamId, headers, padding, endStream, promise);
    }

    @Override
    public EventHandle writeRstStream(Channel4 ctx, int streamId, long errorCode, OutboundPromise promise) {
        return delegate.writeRstStream(ctx, streamId, errorCode, promise);
    }

    @Override
    public EventHandle writeSettings(Channel4 ctx, IndexedMap settings, OutboundPromise promise) {
        return delegate.writeSettings(ctx, settings, promise);
    }

    @Override
    public EventHandle writeSettingsAck(Channel4 ctx, OutboundPromise promise) {
        return delegate.writeSettingsAck(ctx, promise);
    }

    @Override
    public EventHandle writePing(Channel4 ctx, boolean ack, long data, OutboundPromise promise) {
        return delegate.writePing(ctx, ack, data, promise);
    }

    @Override
    public EventHandle writeGoAway(Channel4 ctx, int lastStreamId, long errorCode, AbstractByteBuf debugData, OutboundPromise promise) {
        return delegate.writeGoAway(ctx, lastStreamId, errorCode, debugData, promise);
    }

    @Override
    public EventHandle writeWindowUpdate(Channel4 ctx, int streamId, int increment, OutboundPromise promise) {
        return delegate.writeWindowUpdate(ctx, streamId, increment, promise);
    }

    @Override
    public EventHandle writeFrame(Channel4 ctx, byte frameType, int streamId, int flags, AbstractByteBuf payload, OutboundPromise promise) {
        return delegate.writeFrame(ctx, frameType, streamId, flags, payload, promise);
    }

    @Override
    public void close() {
        delegate.close();
    }
}
