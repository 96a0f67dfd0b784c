package unnamed;

import java.net.SocketAddress;

/**
 * An HTTP/2 stream channel (implemented by AbstractHttp2StreamChannel) under its short operation names: A config, a
 * connect, b failed future, c new promise, d parent, e void promise, f metadata, g bytes before
 * unwritable, h bind, j writable, k active, p pipeline, q registered, s allocator, t id, u event
 * loop, z transport operations. The channel operations of Channel hand on to them.
 */
public interface Http2StreamChannel extends Channel, Comparable {
    Http2ChannelConfig A();

    StreamFuture a(SocketAddress remoteAddress, SocketAddress localAddress, StreamChannelPromise promise);

    FailedStreamFuture b(Throwable cause);

    DefaultStreamPromise c();

    @Override
    StreamFuture close();

    Http2StreamChannel d();

    StreamChannelPromise e();

    ChannelMetadata f();

    Http2StreamChannel flush();

    long g();

    StreamChannelPromise h(SocketAddress localAddress, StreamChannelPromise promise);

    boolean isOpen();

    boolean j();

    boolean k();

    StreamChannelPipeline p();

    boolean q();

    Http2StreamChannel read();

    ChannelAllocator s();

    ChannelId t();

    ChannelEventLoop u();

    StreamChannelTransport z();

    @Override
    default ChannelPipeline pipeline() {
        return p();
    }

    @Override
    default EventExecutor eventLoop() {
        return u();
    }

    @Override
    default boolean isRegistered() {
        return q();
    }

    @Override
    default boolean open() {
        return isOpen();
    }

    @Override
    default boolean isWritable() {
        return j();
    }

    @Override
    default ChannelResult connect(SocketAddress remoteAddress, OutboundPromise promise) {
        return connect(remoteAddress, null, promise);
    }

    @Override
    default ChannelResult connect(SocketAddress remoteAddress, SocketAddress localAddress, OutboundPromise promise) {
        return p().T.connect(remoteAddress, localAddress, promise);
    }

    @Override
    default Channel copyWith(Codec codec) {
        throw new UnsupportedOperationException();
    }

    @Override
    default Channel derive() {
        throw new UnsupportedOperationException();
    }
}
