package unnamed;

import java.net.SocketAddress;

/**
 * The context of one handler in a channel's pipeline. Inbound events travel from the head towards
 * the tail and reach the next handler that takes inbound events; outbound operations travel from
 * the tail towards the head and end at the channel's transport. Every call runs on the context's
 * executor: directly when already on its thread, queued there otherwise.
 */
public abstract class Connection3 extends Channel3 {
    public static final Logger2 TAG = LoggerFactory3.getLogger(Connection3.class.getName());

    public volatile Connection3 next;
    public volatile Connection3 prev;
    public final ChannelPipeline pipeline;
    public final String name;
    public final EventExecutorRef childExecutor;
    public boolean added;
    public boolean removed;

    protected Connection3(ChannelPipeline pipeline, EventExecutorRef executor, String name) {
        super(pipeline);
        Checks2.checkNotNull(name, "name");
        this.pipeline = pipeline;
        this.childExecutor = executor;
        this.name = name;
    }

    /** A context for a handler of the given class; every context finds its handler's events the same way. */
    protected Connection3(ChannelPipeline pipeline, EventExecutorRef executor, String name, Class<?> handlerClass) {
        this(pipeline, executor, name);
    }

    /** The handler of this context; the head and the tail have none. */
    public abstract Object handler();

    public final Channel channel() {
        return pipeline.channel;
    }

    public EventExecutorRef executor() {
        if (childExecutor != null) {
            return childExecutor;
        }
        Channel ch = pipeline.channel;
        return ch == null ? null : ch.eventLoop();
    }

    public final EventExecutorRef eventLoop() {
        return executor();
    }

    public final ThreadMatcher eventExecutor() {
        return (ThreadMatcher) executor();
    }

    public final String name() {
        return name;
    }

    private static void run(Connection3 ctx, Runnable task) {
        EventExecutorRef e = ctx.executor();
        if (e == null || e.inEventLoop()) {
            task.run();
        } else {
            e.execute(task);
        }
    }

    private boolean isInbound() {
        return handler() instanceof ChannelInboundHandler;
    }

    private boolean isOutbound() {
        return handler() instanceof ForwardingOutboundHandler;
    }

    /** The next context towards the tail whose handler takes inbound events (the tail takes all). */
    public final Connection3 findContextInbound(int mask) {
        if (this == pipeline.tail) {
            return this;
        }
        Connection3 ctx = this;
        do {
            ctx = ctx.next;
        } while (ctx != null && ctx != pipeline.tail && !ctx.isInbound());
        return ctx;
    }

    /** The next context towards the head whose handler takes outbound events (the head takes all). */
    public final Connection3 findContextOutbound() {
        if (this == pipeline.head) {
            return this;
        }
        Connection3 ctx = this;
        do {
            ctx = ctx.prev;
        } while (ctx != null && ctx != pipeline.head && !ctx.isOutbound());
        return ctx;
    }

    // Inbound events, passed to the next inbound handler.

    public final Connection3 fireChannelRegistered() {
        invokeChannelRegistered(findContextInbound(2));
        return this;
    }

    public final Connection3 fireChannelUnregistered() {
        invokeChannelUnregistered(findContextInbound(4));
        return this;
    }

    public final Connection3 fireChannelActive() {
        invokeChannelActive(findContextInbound(8));
        return this;
    }

    public final Connection3 fireChannelInactive() {
        invokeChannelInactive(findContextInbound(16));
        return this;
    }

    public final Connection3 fireInactive() {
        return fireChannelInactive();
    }

    public final Connection3 fireExceptionCaught(Throwable cause) {
        invokeExceptionCaught(findContextInbound(32), cause);
        return this;
    }

    public final Connection3 fireError(Throwable cause) {
        return fireExceptionCaught(cause);
    }

    public final Connection3 reportException(Throwable cause) {
        return fireExceptionCaught(cause);
    }

    public final Connection3 fireUserEventTriggered(Object event) {
        invokeUserEventTriggered(findContextInbound(128), event);
        return this;
    }

    public final Connection3 fireEvent(Object event) {
        return fireUserEventTriggered(event);
    }

    public final Connection3 fireChannelRead(Object msg) {
        invokeChannelRead(findContextInbound(32), msg);
        return this;
    }

    public final Connection3 fireRead(Object msg) {
        return fireChannelRead(msg);
    }

    public final Connection3 fireChannelReadComplete() {
        readComplete(findContextInbound(64));
        return this;
    }

    public final Connection3 fireReadComplete() {
        return fireChannelReadComplete();
    }

    public final Connection3 fireChannelWritabilityChanged() {
        invokeChannelWritabilityChanged(findContextInbound(256));
        return this;
    }

    // Static forms: run the event on the given context itself.

    public static void invokeChannelRegistered(Connection3 ctx) {
        run(ctx, new ContextFlushTask(ctx, 0));
    }

    public static void invokeChannelUnregistered(Connection3 ctx) {
        run(ctx, new ContextFlushTask(ctx, 1));
    }

    public static void invokeChannelActive(Connection3 ctx) {
        run(ctx, new ContextFlushTask(ctx, 2));
    }

    public static void fireActive(Connection3 ctx) {
        invokeChannelActive(ctx);
    }

    public static void invokeChannelInactive(Connection3 ctx) {
        run(ctx, new ContextFlushTask(ctx, 4));
    }

    public static void invokeExceptionCaught(Connection3 ctx, Throwable cause) {
        Checks2.checkNotNull(cause, "cause");
        run(ctx, new ContextFlushTask(ctx, cause, null, 5));
    }

    public static void exceptionCaught(Connection3 ctx, Throwable cause) {
        invokeExceptionCaught(ctx, cause);
    }

    public static void invokeUserEventTriggered(Connection3 ctx, Object event) {
        Checks2.checkNotNull(event, "event");
        run(ctx, new ContextFlushTask(ctx, event, null, 6));
    }

    public static void complete(Connection3 ctx, Object event) {
        invokeUserEventTriggered(ctx, event);
    }

    public static void invokeChannelRead(Connection3 ctx, Object msg) {
        Checks2.checkNotNull(msg, "msg");
        run(ctx, new ContextFlushTask(ctx, msg, null, 7));
    }

    public static void fireRead(Connection3 ctx, Object msg) {
        invokeChannelRead(ctx, msg);
    }

    public static void readComplete(Connection3 ctx) {
        run(ctx, new ContextFlushTask(ctx, 8));
    }

    public static void invokeChannelWritabilityChanged(Connection3 ctx) {
        run(ctx, new ContextFlushTask(ctx, 9));
    }

    /** Releases a message that no handler takes; anything but a reference-counted one is left alone. */
    public static void release(Object msg) {
        Releaser.release(msg);
    }

    // Instance forms: hand the event to this context's handler, on the calling thread.

    private ChannelInboundHandler inbound() {
        Object h = handler();
        return h instanceof ChannelInboundHandler ? (ChannelInboundHandler) h : null;
    }

    public final void invokeChannelRegistered() {
        ChannelInboundHandler h = inbound();
        if (h == null) {
            if (this == pipeline.tail) {
                return;
            }
            fireChannelRegistered();
            return;
        }
        try {
            h.channelRegistered(this);
        } catch (Throwable t) {
            invokeExceptionCaught(t);
        }
    }

    public final void invokeChannelUnregistered() {
        ChannelInboundHandler h = inbound();
        if (h == null) {
            if (this == pipeline.tail) {
                return;
            }
            fireChannelUnregistered();
            return;
        }
        try {
            h.channelUnregistered(this);
        } catch (Throwable t) {
            invokeExceptionCaught(t);
        }
    }

    public final void invokeChannelActive() {
        ChannelInboundHandler h = inbound();
        if (h == null) {
            if (this == pipeline.tail) {
                return;
            }
            fireChannelActive();
            // The head then starts reading from the transport.
            if (this == pipeline.head) {
                pipeline.transport().beginRead();
            }
            return;
        }
        try {
            h.channelActive(this);
        } catch (Throwable t) {
            invokeExceptionCaught(t);
        }
    }

    public final void invokeChannelInactive() {
        ChannelInboundHandler h = inbound();
        if (h == null) {
            if (this == pipeline.tail) {
                return;
            }
            fireChannelInactive();
            return;
        }
        try {
            h.channelInactive(this);
        } catch (Throwable t) {
            invokeExceptionCaught(t);
        }
    }

    public final void invokeExceptionCaught(Throwable cause) {
        Object handler = handler();
        if (this == pipeline.tail || handler == null) {
            if (this == pipeline.tail || next == null) {
                TAG.warn("An exceptionCaught() event was fired, and it reached at the tail of the pipeline. "
                        + "It usually means the last handler in the pipeline did not handle the exception.", cause);
            } else {
                fireExceptionCaught(cause);
            }
            return;
        }
        try {
            if (handler instanceof ChannelInboundHandler) {
                ((ChannelInboundHandler) handler).exceptionCaught(this, cause);
            } else if (handler instanceof ChannelHandler) {
                ((ChannelHandler) handler).exceptionCaught(this, cause);
            } else {
                fireExceptionCaught(cause);
            }
        } catch (Throwable error) {
            TAG.warn("An exception was thrown by a user handler's exceptionCaught() method:", error);
            TAG.warn("An exception was thrown by a user handler's exceptionCaught() method while handling the following exception:", cause);
        }
    }

    public final void invokeUserEventTriggered(Object event) {
        ChannelInboundHandler h = inbound();
        if (h == null) {
            if (this == pipeline.tail) {
                release(event);
            } else {
                fireUserEventTriggered(event);
            }
            return;
        }
        try {
            h.userEventTriggered(this, event);
        } catch (Throwable t) {
            invokeExceptionCaught(t);
        }
    }

    public final void invokeChannelRead(Object msg) {
        ChannelInboundHandler h = inbound();
        if (h == null) {
            if (this == pipeline.tail) {
                TAG.debug("Discarded inbound message " + msg + " that reached at the tail of the pipeline.");
                release(msg);
            } else {
                fireChannelRead(msg);
            }
            return;
        }
        try {
            h.channelRead(this, msg);
        } catch (Throwable t) {
            invokeExceptionCaught(t);
        }
    }

    public final void invokeChannelReadComplete() {
        ChannelInboundHandler h = inbound();
        if (h == null) {
            if (this != pipeline.tail) {
                fireChannelReadComplete();
            }
            return;
        }
        try {
            h.channelReadComplete(this);
        } catch (Throwable t) {
            invokeExceptionCaught(t);
        }
    }

    public final void invokeChannelWritabilityChanged() {
        ChannelInboundHandler h = inbound();
        if (h == null) {
            if (this != pipeline.tail) {
                fireChannelWritabilityChanged();
            }
            return;
        }
        try {
            h.channelWritabilityChanged(this);
        } catch (Throwable t) {
            invokeExceptionCaught(t);
        }
    }

    // Outbound operations, passed to the previous outbound handler and at the head to the transport.

    @Override
    public final Callback3 newPromise() {
        return new Callback3(channel());
    }

    public final ConnectPromise promise() {
        return newPromise();
    }

    /** A future on this context's channel that has already succeeded. */
    public final Callback3 activeConnection() {
        Callback3 done = newPromise();
        done.trySuccess();
        return done;
    }

    public final OutboundPromise write(Object msg) {
        return write(msg, newPromise());
    }

    public final OutboundPromise write(Object msg, OutboundPromise promise) {
        Checks2.checkNotNull(msg, "msg");
        Connection3 ctx = findContextOutbound();
        run(ctx, new ContextFlushTask(ctx, msg, promise, 10));
        return promise;
    }

    @Override
    public final OutboundPromise write(Object msg, boolean flush, OutboundPromise promise) {
        write(msg, promise);
        if (flush) {
            flush();
        }
        return promise;
    }

    public final OutboundPromise writeAndFlush(Object msg) {
        OutboundPromise promise = write(msg, newPromise());
        flush();
        return promise;
    }

    @Override
    public final Connection3 flush() {
        Connection3 ctx = findContextOutbound();
        run(ctx, new ContextFlushTask(ctx, 11));
        return this;
    }

    public final Connection3 read() {
        Connection3 ctx = findContextOutbound();
        run(ctx, new ContextFlushTask(ctx, 12));
        return this;
    }

    public final Connection3 requestRead() {
        return read();
    }

    public OutboundPromise close() {
        return close(newPromise());
    }

    public final OutboundPromise close(OutboundPromise promise) {
        Connection3 ctx = findContextOutbound();
        run(ctx, new DispatchRunnable(ctx, promise, 0));
        return promise;
    }

    public final OutboundPromise connect(SocketAddress remoteAddress, SocketAddress localAddress, OutboundPromise promise) {
        Checks2.checkNotNull(remoteAddress, "remoteAddress");
        Connection3 ctx = findContextOutbound();
        EventExecutorRef e = ctx.executor();
        if (e == null || e.inEventLoop()) {
            ctx.performConnect(remoteAddress, localAddress, promise);
        } else {
            e.execute(new AddressTask(ctx, remoteAddress, localAddress, promise));
        }
        return promise;
    }

    /** Runs a connect on this context's own handler, or on the transport at the head. */
    public final void performConnect(SocketAddress remoteAddress, SocketAddress localAddress, OutboundPromise promise) {
        Object h = handler();
        try {
            if (h instanceof ForwardingOutboundHandler) {
                ((ForwardingOutboundHandler) h).connect(this, remoteAddress, localAddress, promise);
            } else if (this == pipeline.head) {
                pipeline.transport().connect(remoteAddress, localAddress, (ConnectPromise) promise);
            } else {
                connect(remoteAddress, localAddress, promise);
            }
        } catch (Throwable t) {
            promise.tryFailure(t);
        }
    }

    @Override
    public final boolean isBuffered() {
        return added && !removed;
    }

    @Override
    public final void writeNow(Object msg, OutboundPromise promise) {
        invokeWrite(msg, promise);
    }

    @Override
    public final void enqueue(Object msg, OutboundPromise promise) {
        write(msg, promise);
    }

    @Override
    public final void writeAndQueue(Object msg, boolean flush, OutboundPromise promise) {
        write(msg, flush, promise);
    }

    @Override
    public final EventExecutorRef executorRef() {
        return executor();
    }

    @Override
    public final void cancel() {
        close();
    }

    final void invokeWrite(Object msg, OutboundPromise promise) {
        Object h = handler();
        try {
            if (h instanceof ForwardingOutboundHandler) {
                ((ForwardingOutboundHandler) h).write(this, msg, promise);
            } else if (this == pipeline.head) {
                pipeline.transport().write(msg, promise);
            } else {
                write(msg, promise);
            }
        } catch (Throwable t) {
            promise.tryFailure(t);
        }
    }

    /** Flushes this context's pending output on the calling thread (already on its executor). */
    public final void drainPending() {
        invokeFlush();
    }

    final void invokeFlush() {
        Object h = handler();
        try {
            if (h instanceof ForwardingOutboundHandler) {
                ((ForwardingOutboundHandler) h).flush(this);
            } else if (this == pipeline.head) {
                pipeline.transport().flush();
            } else {
                flush();
            }
        } catch (Throwable t) {
            invokeExceptionCaught(t);
        }
    }

    final void invokeRead() {
        Object h = handler();
        try {
            if (h instanceof ForwardingOutboundHandler) {
                ((ForwardingOutboundHandler) h).read(this);
            } else if (this == pipeline.head) {
                pipeline.transport().beginRead();
            } else {
                read();
            }
        } catch (Throwable t) {
            invokeExceptionCaught(t);
        }
    }

    /** Runs a close on this context, on the calling thread. */
    public final void processPromise(OutboundPromise promise) {
        invokeClose(promise);
    }

    /** Runs a disconnect on this context; a transport with no disconnect of its own closes. */
    public final void completePromise(OutboundPromise promise) {
        if (handler() instanceof ForwardingOutboundHandler || this == pipeline.head) {
            invokeClose(promise);
        } else {
            Connection3 ctx = findContextOutbound();
            run(ctx, new DispatchRunnable(ctx, promise, 1));
        }
    }

    private void invokeClose(OutboundPromise promise) {
        Object h = handler();
        try {
            if (h instanceof ForwardingOutboundHandler) {
                ((ForwardingOutboundHandler) h).close(this, promise);
            } else if (this == pipeline.head) {
                pipeline.transport().close(promise);
            } else {
                close(promise);
            }
        } catch (Throwable t) {
            promise.tryFailure(t);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '(' + name + ", " + pipeline.channel + ')';
    }
}
