package unnamed;

import java.util.NoSuchElementException;

/**
 * The chain of handler contexts of a channel, from head to tail. Inbound events enter at the head,
 * outbound operations at the tail; the head hands outbound operations to the channel's transport.
 */
public class ChannelPipeline implements ChannelSourceRef {
    private static final HandlerAdapter NO_TRANSPORT = new UnsupportedConnectHandler(null);

    public final Channel channel;
    public final Connection3 head;
    public final Connection3 tail;
    /** The transport behind the head; a channel sets it when it is created. */
    public HandlerAdapter unsafe;
    /** The write side the flow controller reads: writability and bytes before unwritable. */
    public final ChannelTransport transport = new ChannelTransport(this);

    public ChannelPipeline(Channel channel) {
        this.channel = channel;
        this.head = newContext("head", null);
        this.tail = newContext("tail", null);
        head.next = tail;
        tail.prev = head;
    }

    /** Bytes queued for writing and not written yet; past the high water mark the channel is unwritable. */
    private final java.util.concurrent.atomic.AtomicLong pendingOutboundBytes = new java.util.concurrent.atomic.AtomicLong();
    private volatile boolean unwritable;

    public final boolean isWritable() {
        return !unwritable;
    }

    public final long pendingOutboundBytes() {
        return pendingOutboundBytes.get();
    }

    public final void incrementPending(long size) {
        applyWindow(size, false, true);
    }

    public final void decrementPending(long size) {
        applyLimit(size, true);
    }

    /**
     * Counts size more queued bytes. Crossing the high water mark makes the channel unwritable
     * and, when notify is set, fires a writability change (on the event loop when invokeLater).
     */
    public final void applyWindow(long size, boolean invokeLater, boolean notify) {
        if (size == 0) {
            return;
        }
        long pending = pendingOutboundBytes.addAndGet(size);
        if (pending > WriteBufferWaterMark.DEFAULT.high && !unwritable) {
            unwritable = true;
            if (notify) {
                writabilityChanged(invokeLater);
            }
        }
    }

    /** Counts size queued bytes as written; below the low water mark the channel is writable again. */
    public final void applyLimit(long size, boolean notify) {
        if (size == 0) {
            return;
        }
        long pending = pendingOutboundBytes.addAndGet(-size);
        if (pending < WriteBufferWaterMark.DEFAULT.low && unwritable) {
            unwritable = false;
            if (notify) {
                writabilityChanged(false);
            }
        }
    }

    /** The handle that measures messages, from the channel's default size estimator. */
    @Override
    public IndexLookup lookup() {
        return ProviderHolder.INSTANCE.get();
    }

    @Override
    public final void applyWindow(long size) {
        applyWindow(size, false, true);
    }

    @Override
    public final void applyLimit(long size) {
        applyLimit(size, true);
    }

    private void writabilityChanged(boolean invokeLater) {
        EventExecutorRef loop = head.executor();
        if (invokeLater && loop != null) {
            loop.execute(new ContextFlushTask(head, 13));
        } else {
            Connection3.invokeChannelWritabilityChanged(head);
        }
    }

    /** A context for a handler of this pipeline; a channel's own pipeline may make its own kind. */
    public Connection3 newContext(String name, Object handler) {
        return new PipelineContext(this, null, name, handler);
    }

    public final HandlerAdapter transport() {
        HandlerAdapter u = unsafe;
        return u != null ? u : NO_TRANSPORT;
    }

    /** The context of the handler added under the given name, or null. */
    public final Connection3 lookup(String name) {
        Checks2.checkNotNull(name, "name");
        for (Connection3 ctx = head.next; ctx != tail; ctx = ctx.next) {
            if (ctx.name.equals(name)) {
                return ctx;
            }
        }
        return null;
    }

    public final ChannelPipeline addLast(String name, Object handler) {
        return insert(name, handler, null, 1);
    }

    public final ChannelPipeline addFirst(String name, Object handler) {
        return insert(name, handler, null, 0);
    }

    /**
     * Adds a handler: position 0 puts it first, 1 last, 2 after the handler named baseName and 3
     * before it. The names in one pipeline are unique.
     */
    public final ChannelPipeline insert(String name, Object handler, String baseName, int position) {
        Checks2.checkNotNull(handler, "handler");
        Connection3 added;
        synchronized (this) {
            if (lookup(name) != null) {
                throw new IllegalArgumentException("Duplicate handler name: " + name);
            }
            added = newContext(name, handler);
            Connection3 before;
            switch (position) {
                case 0:
                    before = head;
                    break;
                case 1:
                    before = tail.prev;
                    break;
                default:
                    Connection3 base = lookup(baseName);
                    if (base == null) {
                        throw new NoSuchElementException(baseName);
                    }
                    before = position == 3 ? base.prev : base;
                    break;
            }
            Connection3 after = before.next;
            added.prev = before;
            added.next = after;
            before.next = added;
            after.prev = added;
        }
        callHandlerAdded(added);
        return this;
    }

    /** Takes the handler with the given name out of the pipeline and returns its context. */
    public final Connection3 remove(String name) {
        Connection3 ctx;
        synchronized (this) {
            ctx = lookup(name);
            if (ctx == null) {
                throw new NoSuchElementException(name);
            }
            Connection3 before = ctx.prev;
            Connection3 after = ctx.next;
            before.next = after;
            after.prev = before;
        }
        callHandlerRemoved(ctx);
        return ctx;
    }

    public void callHandlerAdded(Connection3 ctx) {
        Object handler = ctx.handler();
        ctx.added = true;
        try {
            if (handler instanceof ChannelHandler) {
                ((ChannelHandler) handler).handlerAdded(ctx);
            } else if (handler instanceof HandlerAdapter) {
                ((HandlerAdapter) handler).added = true;
                ((HandlerAdapter) handler).handlerAdded(ctx);
            } else if (handler instanceof ChannelHandle) {
                // A channel initializer: it sets the channel's pipeline up, then leaves it.
                ((ChannelHandle) handler).handle(channel);
                remove(ctx.name);
            }
        } catch (Throwable t) {
            if (lookup(ctx.name) == ctx) {
                remove(ctx.name);
            }
            ctx.fireExceptionCaught(new PipelineException(handler.getClass().getName()
                    + ".handlerAdded() has thrown an exception; removed.", t));
        }
    }

    public void callHandlerRemoved(Connection3 ctx) {
        Object handler = ctx.handler();
        ctx.removed = true;
        try {
            if (handler instanceof ChannelHandler) {
                ((ChannelHandler) handler).handlerRemoved(ctx);
            } else if (handler instanceof HandlerAdapter) {
                ((HandlerAdapter) handler).handlerRemoved(ctx);
            }
        } catch (Throwable t) {
            ctx.fireExceptionCaught(new PipelineException(handler.getClass().getName()
                    + ".handlerRemoved() has thrown an exception.", t));
        }
    }

    public final ChannelPipeline fireChannelRegistered() {
        Connection3.invokeChannelRegistered(head);
        return this;
    }

    public final ChannelPipeline fireChannelActive() {
        Connection3.invokeChannelActive(head);
        return this;
    }

    public final ChannelPipeline fireChannelInactive() {
        Connection3.invokeChannelInactive(head);
        return this;
    }

    public final ChannelPipeline fireChannelRead(Object msg) {
        Connection3.invokeChannelRead(head, msg);
        return this;
    }

    public final ChannelPipeline fireChannelReadComplete() {
        Connection3.readComplete(head);
        return this;
    }

    public final ChannelPipeline fireExceptionCaught(Throwable cause) {
        Connection3.invokeExceptionCaught(head, cause);
        return this;
    }

    public final ChannelPipeline fireUserEventTriggered(Object event) {
        Connection3.invokeUserEventTriggered(head, event);
        return this;
    }

    public final OutboundPromise write(Object msg, OutboundPromise promise) {
        return tail.write(msg, promise);
    }

    public final ChannelPipeline flush() {
        tail.flush();
        return this;
    }

    public final ChannelPipeline read() {
        tail.read();
        return this;
    }

    public final OutboundPromise close(OutboundPromise promise) {
        return tail.close(promise);
    }

    /** Completes promise the way result completed: cancelled, succeeded or failed. */
    public final void forwardResult(ChannelResult result, OutboundPromise promise) {
        if (result.isCancelled()) {
            promise.cancel(false);
        } else if (result.isSuccess()) {
            promise.setSuccess();
        } else {
            promise.setFailure(result.cause());
        }
    }
}
