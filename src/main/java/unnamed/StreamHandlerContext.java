package unnamed;

import java.net.SocketAddress;

/**
 * The context of a handler in a stream channel's pipeline (StreamChannelPipeline), with the short operation names
 * the stream code uses: c new promise, o0 write, a connect, F flush, j0 read, X exceptionCaught.
 */
public class StreamHandlerContext extends PipelineContext implements ParentHandlerContext {
    public final StreamChannelPipeline S;

    public StreamHandlerContext(StreamChannelPipeline pipeline, String name, Object handler) {
        super(pipeline, null, name, handler);
        this.S = pipeline;
    }

    public final DefaultStreamPromise c() {
        return new DefaultStreamPromise(S.U, null);
    }

    /** Writes msg, and flushes when flush is set. */
    public final StreamChannelPromise o0(Object msg, boolean flush, StreamChannelPromise promise) {
        write(msg, promise);
        if (flush) {
            flush();
        }
        return promise;
    }

    public final StreamChannelPromise a(SocketAddress remoteAddress, SocketAddress localAddress, StreamChannelPromise promise) {
        connect(remoteAddress, localAddress, promise);
        return promise;
    }

    @Override
    public StreamFuture close() {
        DefaultStreamPromise promise = c();
        close(promise);
        return promise;
    }

    public final StreamHandlerContext F() {
        flush();
        return this;
    }

    public final StreamHandlerContext j0() {
        read();
        return this;
    }

    /** Passes cause to the exceptionCaught of ctx's handler. */
    public static void X(StreamHandlerContext ctx, Throwable cause) {
        Connection3.invokeExceptionCaught(ctx, cause);
    }
}
