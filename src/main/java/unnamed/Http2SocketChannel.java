package unnamed;

import java.net.SocketAddress;

/**
 * A socket channel as the HTTP/2 layer drives it (Callback5 is the one kind): V is its pipeline,
 * the one the socket's reads arrive at and where the TLS and HTTP/2 handlers are added; the short
 * operations of Http2StreamChannel hand on to the channel and that pipeline.
 */
public abstract class Http2SocketChannel extends ChannelHandle implements Http2StreamChannel, StreamChannelTransport {
    public static final ChannelMetadata METADATA = new ChannelMetadata();

    public final StreamChannelPipeline V;
    private final Http2StreamChannelId id = new Http2StreamChannelId(null, System.identityHashCode(this));
    private final Http2ChannelConfig settings = new Http2StreamChannelConfig(this);
    private final ChannelAllocator allocator = new ChannelAllocator();

    protected Http2SocketChannel() {
        super(true);
        this.V = (StreamChannelPipeline) pipeline;
    }

    /** Whether the socket is open and connected. */
    public abstract boolean isActive();

    @Override
    public final Http2ChannelConfig A() {
        return settings;
    }

    @Override
    public final StreamFuture a(SocketAddress remoteAddress, SocketAddress localAddress, StreamChannelPromise promise) {
        pipeline.tail.connect(remoteAddress, localAddress, promise);
        return promise;
    }

    @Override
    public final FailedStreamFuture b(Throwable cause) {
        return V.b(cause);
    }

    @Override
    public final DefaultStreamPromise c() {
        return V.c();
    }

    @Override
    public final StreamFuture close() {
        DefaultStreamPromise promise = c();
        closeWith(promise);
        return promise;
    }

    /** A socket channel has no parent. */
    @Override
    public final Http2StreamChannel d() {
        return null;
    }

    @Override
    public final StreamChannelPromise e() {
        return V.V;
    }

    @Override
    public final ChannelMetadata f() {
        return METADATA;
    }

    @Override
    public final Http2StreamChannel flush() {
        pipeline.flush();
        return this;
    }

    /** Bytes that can still be queued before the channel turns unwritable. */
    @Override
    public final long g() {
        return pipeline.transport.maxMessageSize();
    }

    @Override
    public final StreamChannelPromise h(SocketAddress localAddress, StreamChannelPromise promise) {
        return V.h(localAddress, promise);
    }

    @Override
    public final boolean isOpen() {
        return !isClosed();
    }

    @Override
    public final boolean j() {
        return isWritable();
    }

    @Override
    public final boolean k() {
        return isActive();
    }

    @Override
    public final StreamChannelPipeline p() {
        return V;
    }

    @Override
    public final boolean q() {
        return isRegistered();
    }

    @Override
    public final Http2StreamChannel read() {
        pipeline.read();
        return this;
    }

    @Override
    public final ChannelAllocator s() {
        return allocator;
    }

    @Override
    public final ChannelId t() {
        return id;
    }

    @Override
    public final ChannelEventLoop u() {
        return (ChannelEventLoop) eventLoop();
    }

    @Override
    public final StreamChannelTransport z() {
        return this;
    }

    @Override
    public final int compareTo(Object o) {
        return this == o ? 0 : id.compareTo(((Http2StreamChannel) o).t());
    }
}
