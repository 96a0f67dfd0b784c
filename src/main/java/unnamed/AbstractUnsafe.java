package unnamed;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * The transport operations of a socket channel (runtime), behind its pipeline's head: connect,
 * read, write, flush and close. Writes are queued with their promises; a flush writes them to the
 * socket, and what the socket does not take yet waits for OP_WRITE.
 */
public abstract class AbstractUnsafe extends HandlerAdapter {
    public final Callback5 runtime;
    /** The receive handle of the read loop, made on the first read. */
    public AbstractController cache;
    private boolean closed;
    /** Buffers written and not yet on the socket, each followed by its promise. */
    private final ArrayDeque<Object> outbound = new ArrayDeque<>();

    protected AbstractUnsafe(Callback5 channel) {
        super(channel);
        this.runtime = channel;
    }

    @Override
    public final void connect(SocketAddress remote, SocketAddress local, ConnectPromise promise) {
        connect(remote, local, (OutboundPromise) promise);
    }

    /** Queues a buffer for the next flush; other messages fail. */
    @Override
    public final void write(Object msg, OutboundPromise promise) {
        if (closed || !(msg instanceof AbstractByteBuf)) {
            Releaser.release(msg);
            promise.tryFailure(closed ? new ClosedChannelException() : new UnsupportedOperationException("unsupported message type: " + ClassNames.simpleName(msg)));
            return;
        }
        outbound.add(msg);
        outbound.add(promise);
    }

    /** Asks the selector for reads. */
    @Override
    public final void beginRead() {
        SelectionKey key = runtime.selectionKey;
        if (closed || key == null || !key.isValid()) {
            return;
        }
        runtime.writePending = true;
        key.interestOps(key.interestOps() | SelectionKey.OP_READ);
    }

    @Override
    public final void close(OutboundPromise promise) {
        closeWith(promise);
    }

    /** The cause with the remote address added to its message, for the connect failures that lack it. */
    public static Throwable annotateException(Throwable cause, SocketAddress remoteAddress) {
        if (remoteAddress == null) {
            return cause;
        }
        Throwable annotated;
        if (cause instanceof ConnectException) {
            annotated = new ConnectException(cause.getMessage() + ": " + remoteAddress);
        } else if (cause instanceof NoRouteToHostException) {
            annotated = new NoRouteToHostException(cause.getMessage() + ": " + remoteAddress);
        } else if (cause instanceof SocketException) {
            annotated = new SocketException(cause.getMessage() + ": " + remoteAddress);
        } else {
            return cause;
        }
        annotated.initCause(cause);
        annotated.setStackTrace(cause.getStackTrace());
        return annotated;
    }

    public abstract void connect(SocketAddress remote, SocketAddress local, OutboundPromise promise);

    /** Whether the channel is still open; a closed one fails promise. */
    public final boolean canConnect(OutboundPromise promise) {
        if (runtime.channel.isOpen()) {
            return true;
        }
        promise.completeExceptionally(new ClosedChannelException());
        return false;
    }

    /** Writes the queued buffers until the socket takes no more; then OP_WRITE waits for room. */
    public void flush() {
        SelectionKey key = runtime.selectionKey;
        if (!runtime.isActive()) {
            return;
        }
        while (!outbound.isEmpty()) {
            AbstractByteBuf buf = (AbstractByteBuf) outbound.peek();
            try {
                while (buf.isReadable()) {
                    if (buf.readBytes(runtime.channel, buf.readableBytes()) == 0) {
                        key.interestOps(key.interestOps() | SelectionKey.OP_WRITE);
                        return;
                    }
                }
            } catch (IOException e) {
                closeWith(runtime.CLOSE_REASON);
                return;
            }
            outbound.poll();
            buf.release();
            ((OutboundPromise) outbound.poll()).trySuccess();
        }
        if (key != null && key.isValid() && (key.interestOps() & SelectionKey.OP_WRITE) != 0) {
            key.interestOps(key.interestOps() & ~SelectionKey.OP_WRITE);
        }
    }

    /** An executor to finish a lingering close on, or null to close here. */
    public Executor lingerExecutor() {
        return null;
    }

    /** Closes the socket at once, without the pipeline hearing of it, as for a channel that never registered. */
    public final void closeForcibly() {
        try {
            runtime.channel.close();
        } catch (java.io.IOException ignored) {
            // Nothing more can be done with a socket that fails to close.
        }
    }

    public final void close() {
        closeWith(null);
    }

    /**
     * Closes the socket once: the read interest goes, the pipeline hears channelInactive when
     * the channel was active, and promise (when given) completes with the outcome.
     */
    public final void closeWith(OutboundPromise promise) {
        if (closed) {
            if (promise != null) {
                promise.complete(null);
            }
            return;
        }
        closed = true;
        while (!outbound.isEmpty()) {
            Releaser.release(outbound.poll());
            ((OutboundPromise) outbound.poll()).tryFailure(new ClosedChannelException());
        }
        boolean wasActive = runtime.isActive();
        Executor linger = lingerExecutor();
        Runnable doClose = new ActionRunnable(38, this, new ValuePair(promise, Boolean.valueOf(wasActive)));
        if (linger != null) {
            linger.execute(doClose);
        } else {
            doClose.run();
        }
    }

    /** Closes the socket; promise (when given) takes the outcome, and channelInactive follows when it was active. */
    public final void finishClose(OutboundPromise promise, boolean wasActive) {
        try {
            runtime.channel.close();
            if (promise != null) {
                promise.complete(null);
            }
        } catch (IOException e) {
            if (promise != null) {
                promise.completeExceptionally(e);
            }
        }
        runtime.flushLater();
        if (wasActive) {
            Connection3.invokeChannelInactive(runtime.pipeline.head);
        }
    }
}
