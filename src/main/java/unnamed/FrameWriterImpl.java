package unnamed;

import java.util.ArrayDeque;

/**
 * Holds back new streams while the connection already has as many open as the peer allows
 * (SETTINGS_MAX_CONCURRENT_STREAMS, RFC 9113 section 5.1.2): their HEADERS wait in order and go
 * out as open streams end.
 */
public final class FrameWriterImpl extends DecoratingEncoder {
    public int maxConcurrentStreams = 100;
    public final ArrayDeque<Object[]> pendingStreams = new ArrayDeque<>();

    public FrameWriterImpl(FrameSink delegate) {
        super(delegate);
    }

    private boolean canOpen() {
        return connection().localEndpoint.activeStreams < this.maxConcurrentStreams;
    }

    private boolean isOpen(int streamId) {
        Object stream = CountedMap.unwrapValue(connection().streams.get(streamId));
        return stream instanceof AbstractStream && !((AbstractStream) stream).isClosed();
    }

    @Override
    public EventHandle writeHeaders(Channel4 ctx, int streamId, EntryList headers, int padding, boolean endStream, OutboundPromise promise) {
        if (isOpen(streamId) || canOpen()) {
            return super.writeHeaders(ctx, streamId, headers, padding, endStream, promise);
        }
        this.pendingStreams.add(new Object[] {ctx, streamId, headers, padding, endStream, promise});
        return promise;
    }

    @Override
    public EventHandle writeRstStream(Channel4 ctx, int streamId, long errorCode, OutboundPromise promise) {
        for (java.util.Iterator<Object[]> it = this.pendingStreams.iterator(); it.hasNext(); ) {
            Object[] pending = it.next();
            if ((Integer) pending[1] == streamId) {
                // A stream that never went out needs no RST_STREAM: its write fails here.
                it.remove();
                ((OutboundPromise) pending[5]).setFailure(HintedException.of(ErrorDetails.valueOf(errorCode) != null ? ErrorDetails.valueOf(errorCode) : ErrorDetails.CANCEL, "Stream %d reset before it was sent", streamId));
                return promise.setSuccess();
            }
        }
        EventHandle result = super.writeRstStream(ctx, streamId, errorCode, promise);
        drain();
        return result;
    }

    @Override
    public EventHandle writeData(Channel4 ctx, int streamId, AbstractByteBuf data, int padding, boolean endStream, OutboundPromise promise) {
        EventHandle result = super.writeData(ctx, streamId, data, padding, endStream, promise);
        if (endStream) {
            drain();
        }
        return result;
    }

    /** Sends the waiting streams that now fit. */
    public void drain() {
        while (!this.pendingStreams.isEmpty() && canOpen()) {
            Object[] next = this.pendingStreams.poll();
            super.writeHeaders((Channel4) next[0], (Integer) next[1], (EntryList) next[2], (Integer) next[3], (Boolean) next[4], (OutboundPromise) next[5]);
        }
    }

    @Override
    public void close() {
        for (Object[] pending : this.pendingStreams) {
            ((OutboundPromise) pending[5]).setFailure(new IllegalStateException("Connection closed"));
        }
        this.pendingStreams.clear();
        super.close();
    }
}
