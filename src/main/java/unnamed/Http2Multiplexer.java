package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The HTTP/2 multiplexer of a relay connection ("multiplex", after the HTTP/2 codec): each stream
 * is a child channel (StreamConnection) whose pipeline hears the stream's frames, and the frames
 * a child writes go out on the connection tagged with its stream. Client streams take the odd ids
 * in turn (RFC 9113, section 5.1.1). A stream the peer opens is handed, as a new child, to
 * inboundStreamHandler.
 */
public final class Http2Multiplexer extends ForwardingOutboundHandler implements ChannelHandler {
    public final CloserBase inboundStreamHandler;
    public Connection3 ctx;
    private final Map<Integer, StreamConnection> children = new HashMap<>();
    private final Map<StreamConnection, AbstractStream> streams = new HashMap<>();
    private int nextStreamId = 1;

    public Http2Multiplexer(CloserBase inboundStreamHandler) {
        Checks2.checkNotNull(inboundStreamHandler, "inboundStreamHandler");
        this.inboundStreamHandler = inboundStreamHandler;
    }

    @Override
    public void handlerAdded(HandlerContext context) {
        this.ctx = (Connection3) context;
    }

    @Override
    public void handlerRemoved(HandlerContext context) {
    }

    /**
     * Makes child the channel of a new outbound stream: what it writes goes out through this
     * handler, tagged with its stream once the first frame opens it.
     */
    public void attach(StreamConnection child) {
        child.pipeline.unsafe = new ChildTransport(child);
    }

    /** The transport of one child stream: its writes and close go through this multiplexer. */
    public final class ChildTransport extends HandlerAdapter {
        public final StreamConnection child;

        public ChildTransport(StreamConnection child) {
            this.child = child;
        }

        @Override
        public void write(Object msg, OutboundPromise promise) {
            writeFrom(child, msg, promise);
        }

        @Override
        public void flush() {
            ctx.flush();
        }

        @Override
        public void close(OutboundPromise promise) {
            closeChild(child, promise);
        }
    }

    /** The connection state of the HTTP/2 codec before this handler. */
    private NodeStore connection() {
        for (Connection3 c = this.ctx.prev; c != null; c = c.prev) {
            Object handler = c == c.pipeline.head ? null : c.handler();
            if (handler instanceof PooledChannelHolder) {
                return ((PooledChannelHolder) handler).encoder.connection();
            }
        }
        throw new IllegalStateException("No HTTP/2 connection handler before the multiplexer");
    }

    /** The stream of child, opened with the next client stream id on its first frame. */
    private AbstractStream streamOf(StreamConnection child) {
        AbstractStream stream = this.streams.get(child);
        if (stream == null) {
            NodeStore connection = connection();
            int id = this.nextStreamId;
            this.nextStreamId += 2;
            stream = new AbstractStream(id, connection.localEndpoint);
            stream.state = Http2StreamState.OPEN;
            connection.streams.put(id, stream);
            connection.localEndpoint.activeStreams++;
            connection.localEndpoint.lastStreamId = Math.max(connection.localEndpoint.lastStreamId, id);
            this.streams.put(child, stream);
            this.children.put(id, child);
        }
        return stream;
    }

    /** A frame of child goes out tagged with its stream; a bare buffer goes as DATA. */
    private void writeFrom(StreamConnection child, Object msg, OutboundPromise promise) {
        if (msg instanceof AbstractByteBuf) {
            msg = new DataFrame(0, (AbstractByteBuf) msg, false);
        }
        AbstractStream stream = streamOf(child);
        if (msg instanceof Frame) {
            ((Frame) msg).stream = stream;
        } else if (msg instanceof DataFrame) {
            ((DataFrame) msg).stream = stream;
        } else {
            Releaser.release(msg);
            promise.tryFailure(new IllegalArgumentException("unsupported message type: " + ClassNames.simpleName(msg)));
            return;
        }
        this.ctx.write(msg, promise);
    }

    /** Closes child: an open stream is reset with CANCEL, and the child's pipeline hears it closed. */
    private void closeChild(StreamConnection child, OutboundPromise promise) {
        AbstractStream stream = this.streams.remove(child);
        if (stream != null) {
            this.children.remove(stream.id);
            if (!stream.isClosed()) {
                RstStreamError reset = new RstStreamError(ErrorDetails.CANCEL);
                reset.stream = stream;
                this.ctx.write(reset, this.ctx.newPromise());
                this.ctx.flush();
                stream.close();
            }
        }
        promise.trySuccess();
        Connection3.invokeChannelInactive(child.pipeline.head);
    }

    private static Object streamOf(Object frame) {
        return frame instanceof Frame ? ((Frame) frame).stream : frame instanceof DataFrame ? ((DataFrame) frame).stream : null;
    }

    /** Stream frames go to their child; connection frames pass on. */
    @Override
    public void channelRead(Channel4 context, Object msg) {
        Object stream = streamOf(msg);
        if (!(stream instanceof AbstractStream)) {
            super.channelRead(context, msg);
            return;
        }
        int id = ((AbstractStream) stream).id;
        StreamConnection child = this.children.get(id);
        if (child == null) {
            if (!(msg instanceof HeadersFrame) || id % 2 != 0) {
                Releaser.release(msg);
                return;
            }
            // A stream the peer opened: a new child, handed to the inbound handler.
            child = new StreamConnection(WireBuffers.ALLOCATOR, (EventExecutor) this.ctx.executor(), null);
            attach(child);
            this.streams.put(child, (AbstractStream) stream);
            this.children.put(id, child);
            this.inboundStreamHandler.close(child);
        }
        Connection3.invokeChannelRead(child.pipeline.head, msg);
        if (msg instanceof RstStreamError) {
            this.children.remove(id);
            this.streams.remove(child);
            Connection3.invokeChannelInactive(child.pipeline.head);
        }
    }

    @Override
    public void channelReadComplete(Channel4 context) {
        for (StreamConnection child : new ArrayList<>(this.children.values())) {
            Connection3.readComplete(child.pipeline.head);
        }
        super.channelReadComplete(context);
    }

    /** The connection is gone: every child hears it closed. */
    @Override
    public void channelInactive(Channel4 context) {
        ArrayList<StreamConnection> all = new ArrayList<>(this.children.values());
        this.children.clear();
        this.streams.clear();
        for (StreamConnection child : all) {
            Connection3.invokeChannelInactive(child.pipeline.head);
        }
        super.channelInactive(context);
    }
}
