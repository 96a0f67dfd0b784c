package unnamed;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.ClosedChannelException;
import java.util.concurrent.Executor;

/**
 * The transport operations of a socket channel (runtime): connect, flush and close. Writes go to
 * the socket as they are made, so a flush has nothing held back to push out.
 */
public abstract class AbstractUnsafe {
    public final Callback5 runtime;
    /** The receive handle of the read loop, made on the first read. */
    public AbstractController cache;
    private boolean closed;

    protected AbstractUnsafe(Callback5 channel) {
        this.runtime = channel;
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

    public void flush() {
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
        boolean wasActive = runtime.isActive();
        Executor linger = lingerExecutor();
        Runnable doClose = () -> {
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
        };
        if (linger != null) {
            linger.execute(doClose);
        } else {
            doClose.run();
        }
    }
}
