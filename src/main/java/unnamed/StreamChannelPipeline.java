package unnamed;

import java.net.SocketAddress;

/**
 * The pipeline of an HTTP/2 stream channel (Http2StreamChannel): S is its head context, T its tail, U the channel
 * and V the void promise. Handlers added without a name get one from their class.
 */
public class StreamChannelPipeline extends Subscriber {
    public final StreamHandlerContext S;
    public final StreamHandlerContext T;
    public final Http2StreamChannel U;
    public final StreamChannelPromise V;

    public StreamChannelPipeline(Http2StreamChannel channel) {
        super(channel);
        this.S = (StreamHandlerContext) head;
        this.T = (StreamHandlerContext) tail;
        this.U = channel;
        this.V = new DefaultStreamPromise(channel, null);
    }

    @Override
    public Connection3 newContext(String name, Object handler) {
        return new StreamHandlerContext(this, name, handler);
    }

    /** Adds handler last under name. */
    public final StreamChannelPipeline l(String name, Object handler) {
        addLast(name, handler);
        return this;
    }

    /** Adds handler last under a name made from its class, e.g. "RelayHandler#0". */
    public final StreamChannelPipeline r(Object handler) {
        String base = handler.getClass().getSimpleName() + '#';
        int i = 0;
        while (lookup(base + i) != null) {
            i++;
        }
        addLast(base + i, handler);
        return this;
    }

    /** Fires a writability change from the head. */
    public final StreamChannelPipeline K() {
        Connection3.invokeChannelWritabilityChanged(S);
        return this;
    }

    public final DefaultStreamPromise c() {
        return new DefaultStreamPromise(U, null);
    }

    public final FailedStreamFuture b(Throwable cause) {
        return new FailedStreamFuture(U, cause);
    }

    /** A stream channel cannot be bound: the promise fails. */
    public final StreamChannelPromise h(SocketAddress localAddress, StreamChannelPromise promise) {
        promise.completeExceptionally(new UnsupportedOperationException("bind"));
        return promise;
    }
}
