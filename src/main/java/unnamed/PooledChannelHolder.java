package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The HTTP/2 connection handler of a relay channel (RFC 9113): it sends the client connection
 * preface and its initial settings, feeds the bytes it reads to the decoder, which hands each
 * decoded frame on up the pipeline as a frame object, and writes the frame objects handlers send
 * down through the encoder. Connection errors end the connection with a GOAWAY.
 */
public final class PooledChannelHolder extends ForwardingOutboundHandler implements ChannelHandler, LifecycleManager {
    public static final byte[] PREFACE = "PRI * HTTP/2.0\r\n\r\nSM\r\n\r\n".getBytes(StandardCharsets.US_ASCII);

    public final FrameSource decoder;
    public final FrameSink encoder;
    public final IndexedMap initialSettings;
    public final boolean decoupleCloseAndGoAway;
    /** The decoder's frame listener slot. */
    public final ChannelContext context;
    /** How long a graceful close waits for open streams; 0 closes at once. */
    public long timeoutMillis;
    public Connection3 handlerContext;
    public boolean prefaceSent;
    /** Bytes read but not yet forming a whole frame. */
    public byte[] cumulation = new byte[0];

    public PooledChannelHolder(FrameSource decoder, FrameSink encoder, IndexedMap initialSettings, boolean decoupleCloseAndGoAway) {
        Checks.notNull(decoder, "decoder");
        Checks.notNull(encoder, "encoder");
        this.decoder = decoder;
        this.encoder = encoder;
        this.initialSettings = initialSettings;
        this.decoupleCloseAndGoAway = decoupleCloseAndGoAway;
        this.context = new ChannelContext(decoder);
        encoder.setLifecycleManager(this);
        decoder.setStreamListener(new FrameForwarder(this));
    }

    public void setTimeoutMillis(long timeoutMillis) {
        if (timeoutMillis < -1) {
            throw new IllegalArgumentException("gracefulShutdownTimeoutMillis: " + timeoutMillis + " (expected: -1 for indefinite or >= 0)");
        }
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public void handlerAdded(HandlerContext ctx) {
        this.handlerContext = (Connection3) ctx;
        this.encoder.connection().context = (Connection3) ctx;
        if (((Connection3) ctx).channel().open()) {
            sendPreface((Channel4) ctx);
        }
    }

    @Override
    public void handlerRemoved(HandlerContext ctx) {
        this.cumulation = new byte[0];
    }

    @Override
    public void channelActive(Channel4 ctx) {
        sendPreface(ctx);
        super.channelActive(ctx);
    }

    private void sendPreface(Channel4 ctx) {
        if (this.prefaceSent) {
            return;
        }
        this.prefaceSent = true;
        Connection3 context = (Connection3) ctx;
        context.write(new UnpooledHeapByteBuf(FrameEncoder.ALLOCATOR, PREFACE.clone(), PREFACE.length), context.newPromise());
        this.encoder.writeSettings(ctx, this.initialSettings, context.newPromise());
        context.flush();
    }

    @Override
    public void channelRead(Channel4 ctx, Object msg) {
        if (!(msg instanceof AbstractByteBuf)) {
            super.channelRead(ctx, msg);
            return;
        }
        AbstractByteBuf buf = (AbstractByteBuf) msg;
        byte[] input;
        try {
            byte[] fresh = new byte[buf.readableBytes()];
            buf.readBytes(fresh);
            input = new byte[this.cumulation.length + fresh.length];
            System.arraycopy(this.cumulation, 0, input, 0, this.cumulation.length);
            System.arraycopy(fresh, 0, input, this.cumulation.length, fresh.length);
        } finally {
            Releaser.release(buf);
        }
        AbstractByteBuf frames = new UnpooledHeapByteBuf(FrameEncoder.ALLOCATOR, input, input.length);
        try {
            this.decoder.decodeFrame(ctx, frames, new ArrayList());
            byte[] rest = new byte[frames.readableBytes()];
            frames.readBytes(rest);
            this.cumulation = rest;
        } catch (Throwable e) {
            this.cumulation = new byte[0];
            onError(ctx, false, e);
        }
    }

    @Override
    public void channelReadComplete(Channel4 ctx) {
        ((Connection3) ctx).flush();
        super.channelReadComplete(ctx);
    }

    @Override
    public void channelInactive(Channel4 ctx) {
        this.encoder.close();
        try {
            this.decoder.close();
        } catch (java.io.IOException ignored) {
            // Nothing is left to release.
        }
        super.channelInactive(ctx);
    }

    @Override
    public void exceptionCaught(Channel4 ctx, Throwable cause) {
        onError(ctx, false, cause);
    }

    private static int streamId(Object frame) {
        Object stream = frame instanceof Frame ? ((Frame) frame).stream : frame instanceof DataFrame ? ((DataFrame) frame).stream : null;
        return stream instanceof AbstractStream ? ((AbstractStream) stream).id : 0;
    }

    @Override
    public void write(Channel4 ctx, Object msg, OutboundPromise promise) {
        if (msg instanceof DataFrame) {
            DataFrame frame = (DataFrame) msg;
            this.encoder.writeData(ctx, streamId(frame), frame.content, frame.padding, frame.endStream, promise);
        } else if (msg instanceof HeadersFrame) {
            HeadersFrame frame = (HeadersFrame) msg;
            this.encoder.writeHeaders(ctx, streamId(frame), frame.headers, frame.padding, frame.endStream, promise);
        } else if (msg instanceof WindowUpdateFrame) {
            WindowUpdateFrame frame = (WindowUpdateFrame) msg;
            this.encoder.writeWindowUpdate(ctx, streamId(frame), frame.windowUpdateIncrement, promise);
        } else if (msg instanceof PingFrame) {
            PingFrame frame = (PingFrame) msg;
            this.encoder.writePing(ctx, frame.ack, frame.content, promise);
        } else if (msg instanceof SettingsFrame) {
            this.encoder.writeSettings(ctx, ((SettingsFrame) msg).settings, promise);
        } else if (msg instanceof RstStreamError) {
            RstStreamError frame = (RstStreamError) msg;
            this.encoder.writeRstStream(ctx, streamId(frame), frame.errorCode, promise);
        } else if (msg instanceof GoAwayFrame) {
            GoAwayFrame frame = (GoAwayFrame) msg;
            this.encoder.writeGoAway(ctx, frame.lastStreamId, frame.errorCode, frame.data, promise);
        } else if (msg instanceof RawFrame) {
            RawFrame frame = (RawFrame) msg;
            this.encoder.writeFrame(ctx, frame.frameType, streamId(frame), 0, frame.content, promise);
        } else {
            super.write(ctx, msg, promise);
        }
    }

    @Override
    public void closeLocalSide(StreamHandle stream, WritePromise promise) {
        AbstractStream s = (AbstractStream) stream;
        if (s.state == Http2StreamState.OPEN) {
            s.state = Http2StreamState.HALF_CLOSED_LOCAL;
        } else if (!s.isClosed()) {
            s.close();
            StreamStatus owner = s.owner();
            owner.activeStreams = Math.max(0, owner.activeStreams - 1);
        }
    }

    /**
     * The peer's SETTINGS_MAX_CONCURRENT_STREAMS (3) bounds the streams the buffering encoder opens,
     * and its SETTINGS_MAX_FRAME_SIZE (5) the frames the frame writer sends.
     */
    public void applyRemoteSettings(IndexedMap settings) {
        Object maxStreams = IndexedMap.unwrapValue(settings.get('\u0003'));
        Object maxFrame = IndexedMap.unwrapValue(settings.get('\u0005'));
        for (FrameSink sink = this.encoder; sink != null; sink = sink instanceof DecoratingEncoder ? ((DecoratingEncoder) sink).delegate : null) {
            if (sink instanceof FrameWriterImpl && maxStreams instanceof Number) {
                ((FrameWriterImpl) sink).maxConcurrentStreams = (int) Math.min(Integer.MAX_VALUE, ((Number) maxStreams).longValue());
                ((FrameWriterImpl) sink).drain();
            }
            if (sink instanceof SessionStack && maxFrame instanceof Number) {
                ((SessionStack) sink).frameWriter.maxFrameSize = ((Number) maxFrame).intValue();
            }
        }
    }

    /** Run once a graceful close finds no stream left open or waiting; cleared before it runs. */
    public CompletionListener closeListener;

    /** Told, if set, when the connection has started, before the start is reported. */
    public DelegatingHandler delegateHandler;

    /**
     * The frame that ends a stream went out: the stream closes, and a graceful close waiting for
     * the last stream finishes (the close listener runs once).
     */
    public void onSuccess(Session stream, EventHandle future) {
        stream.close();
        CompletionListener listener = this.closeListener;
        if (listener != null && this.encoder.connection().localEndpoint.activeStreams == 0 && pendingStreams() == 0) {
            this.closeListener = null;
            try {
                listener.onComplete(future);
            } catch (Exception e) {
                throw new IllegalStateException("Close listener threw an unexpected exception", e);
            }
        }
    }

    /** A write failed: a connection error, whatever HTTP/2 error came with it. */
    public void onFailure(Channel4 ctx, boolean outbound, Throwable cause, Object http2Error) {
        onError(ctx, outbound, cause);
    }

    /** How many new streams the buffering encoder still holds back. */
    public int pendingStreams() {
        for (FrameSink sink = this.encoder; sink != null; sink = sink instanceof DecoratingEncoder ? ((DecoratingEncoder) sink).delegate : null) {
            if (sink instanceof FrameWriterImpl) {
                return ((FrameWriterImpl) sink).pendingStreams.size();
            }
        }
        return 0;
    }

    /** A connection error: GOAWAY with its code (INTERNAL_ERROR when it has none), then close. */
    @Override
    public void onError(Channel4 ctx, boolean outbound, Throwable cause) {
        Connection3 context = (Connection3) ctx;
        long code = cause instanceof HintedException && ((HintedException) cause).error != null
                ? ((HintedException) cause).error.code : ErrorDetails.INTERNAL_ERROR.code;
        int lastStreamId = Math.max(0, this.encoder.connection().flowState.lastStreamId);
        this.encoder.writeGoAway(ctx, lastStreamId, code, null, context.newPromise());
        context.flush();
        context.close();
    }

    /** Hands each decoded frame on up the pipeline as a frame object. */
    public static final class FrameForwarder implements FrameWriter {
        public final PooledChannelHolder handler;

        public FrameForwarder(PooledChannelHolder handler) {
            this.handler = handler;
        }

        private Object stream(int streamId) {
            return CountedMap.unwrapValue(this.handler.encoder.connection().streams.get(streamId));
        }

        @Override
        public int writeData(Channel4 ctx, int streamId, AbstractByteBuf buf, int padding, boolean endStream) {
            int processed = buf.readableBytes() + padding;
            DataFrame frame = new DataFrame(padding, buf.retain(), endStream);
            frame.stream = stream(streamId);
            ((Connection3) ctx).fireChannelRead(frame);
            return processed;
        }

        @Override
        public void writeFrame(Channel4 ctx, byte frameType, int streamId, FrameFlags flags, AbstractByteBuf payload) {
            RawFrame frame = new RawFrame(frameType, flags, payload.retain());
            frame.stream = stream(streamId);
            ((Connection3) ctx).fireChannelRead(frame);
        }

        /** A PING from the peer. */
        @Override
        public void writeGoAway(Channel4 ctx, long data) {
            // Answered at once with a PING ack (RFC 9113, section 6.7).
            this.handler.encoder.writePing(ctx, true, data, ((Connection3) ctx).newPromise());
            ((Connection3) ctx).fireChannelRead(new PingFrame(data, false));
        }

        @Override
        public void writeHeaders(Channel4 ctx, int streamId, EntryList headers, int padding, boolean endStream) {
            HeadersFrame frame = new HeadersFrame(headers, endStream, padding);
            frame.stream = stream(streamId);
            ((Connection3) ctx).fireChannelRead(frame);
        }

        @Override
        public void writeHeadersWithPriority(Channel4 ctx, int streamId, EntryList headers, int streamDependency, short weight, boolean exclusive, int padding, boolean endStream) {
            writeHeaders(ctx, streamId, headers, padding, endStream);
        }

        /** A WINDOW_UPDATE from the peer; the connection's own ones stay with the flow controller. */
        @Override
        public void writePing(Channel4 ctx, int streamId, int increment) {
            if (streamId == 0) {
                return;
            }
            WindowUpdateFrame frame = new WindowUpdateFrame(increment);
            frame.stream = stream(streamId);
            ((Connection3) ctx).fireChannelRead(frame);
        }

        @Override
        public void writePingAck(Channel4 ctx, long data) {
            ((Connection3) ctx).fireChannelRead(new PingFrame(data, true));
        }

        @Override
        public void writePriority(Channel4 ctx, int streamId, int streamDependency, short weight, boolean exclusive) {
            // Priority signals are deprecated (RFC 9113, section 5.3.2) and not passed on.
        }

        @Override
        public void writePushPromise(Channel4 ctx, int streamId, int promisedStreamId, EntryList headers, int padding) {
            // This client disables push in its settings, so a promise is a protocol error.
            this.handler.onError(ctx, false, HintedException.of(ErrorDetails.PROTOCOL_ERROR, "Unexpected PUSH_PROMISE on stream %d", streamId));
        }

        @Override
        public void writeRstStream(Channel4 ctx, int streamId, long errorCode) {
            Object s = stream(streamId);
            if (s instanceof AbstractStream) {
                ((AbstractStream) s).close();
            }
            RstStreamError frame = new RstStreamError(errorCode);
            frame.stream = s;
            ((Connection3) ctx).fireChannelRead(frame);
        }

        @Override
        public void writeSettings(Channel4 ctx, IndexedMap settings) {
            // The settings are applied and acknowledged at once (RFC 9113, section 6.5.3).
            this.handler.applyRemoteSettings(settings);
            this.handler.encoder.writeSettingsAck(ctx, ((Connection3) ctx).newPromise());
            ((Connection3) ctx).fireChannelRead(new SettingsFrame(settings));
        }

        @Override
        public void writeSettingsAck(Channel4 ctx) {
            ((Connection3) ctx).fireChannelRead(SettingsAckFrame.INSTANCE);
        }

        /** A GOAWAY from the peer. */
        @Override
        public void writeWindowUpdate(Channel4 ctx, int lastStreamId, long errorCode, AbstractByteBuf data) {
            ((Connection3) ctx).fireChannelRead(new GoAwayFrame(lastStreamId, errorCode, data.retain()));
        }
    }
}
