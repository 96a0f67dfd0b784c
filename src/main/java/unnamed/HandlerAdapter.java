package unnamed;

import java.net.SocketAddress;

/**
 * Base of the handlers and of a channel's transport side. As a handler it is told when it is added
 * or removed; as the transport behind a pipeline's head it connects, writes, flushes, reads and
 * closes. The transport calls fail until a channel overrides them.
 */
public abstract class HandlerAdapter {
    public boolean added;
    /** The channel whose transport this is; null for a handler. */
    public final ChannelHandle channel;

    public HandlerAdapter() {
        this.channel = null;
    }

    public HandlerAdapter(ChannelHandle channel) {
        this.channel = channel;
    }

    /** Whether one instance may sit in several pipelines: its class carries SharableMarker. */
    public boolean isSharable() {
        return getClass().isAnnotationPresent(SharableMarker.class);
    }

    public void handlerAdded(HandlerContext ctx) {
    }

    public void handlerRemoved(HandlerContext ctx) {
    }

    public void connect(SocketAddress remoteAddress, SocketAddress localAddress, ConnectPromise promise) {
        promise.setFailure(new UnsupportedOperationException());
    }

    public void write(Object msg, OutboundPromise promise) {
        Releaser.release(msg);
        promise.tryFailure(new UnsupportedOperationException());
    }

    public void flush() {
    }

    public void beginRead() {
    }

    public void close(OutboundPromise promise) {
        promise.trySuccess();
    }
}
