/*
 * Completion listener whose behaviour is chosen by kind: result forwarding, error reporting,
 * listener chaining, graceful-close notification, registration outcome and TLS control-frame
 * failures. Each case casts owner and subject to the types its branch needs, so kind must match
 * what the caller passed. The four-argument constructor ignores its boolean.
 */
package unnamed;

import java.util.LinkedHashSet;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.SSLException;

public final class CompletionListener2 implements CompletionListener {
    public final int kind;
    public final Object subject;
    public final Object owner;

    public CompletionListener2(int i, Object subject, Object owner, boolean z) {
        this.kind = i;
        this.subject = subject;
        this.owner = owner;
    }

    public CompletionListener2(Object owner, Object subject, int i) {
        this.kind = i;
        this.owner = owner;
        this.subject = subject;
    }

    @Override
    public final void onComplete(ResultFuture future) throws InterruptedException, ExecutionException {
        switch (this.kind) {
            case 0:
                ChannelResult result = (ChannelResult) future;
                ((ChannelPipeline) this.owner).forwardResult(result, (OutboundPromise) this.subject);
                return;
            case 1:
                // Reports only failures, with the flag true; success is silent.
                Throwable cause = ((ChannelResult) future).cause();
                if (cause != null) {
                    ((SessionStack) this.owner).lifecycle.onError((Channel4) this.subject, true, cause);
                    return;
                }
                return;
            case 2:
                ChannelResult wrapped = (ChannelResult) future;
                AggregateListener aggregate = (AggregateListener) this.owner;
                // The aggregate is told even if the wrapped listener throws.
                try {
                    ((CompletionListener) this.subject).onComplete(wrapped);
                    return;
                } finally {
                    aggregate.onComplete(wrapped);
                }
            case 3:
                ChannelResult closeFuture = (ChannelResult) future;
                PooledChannelHolder connectionHandler = (PooledChannelHolder) this.owner;
                ((Session) this.subject).close();
                CompletionListener closeListener = connectionHandler.closeListener;
                if (closeListener != null) {
                    boolean success = true;
                    // The close listener fires only when the local endpoint has no active streams
                    // and none are pending; otherwise it stays set for a later check.
                    if (connectionHandler.encoder.connection().localEndpoint.activeStreams != 0 || connectionHandler.pendingStreams() != 0) {
                        success = false;
                    }
                    if (success) {
                        // The field is cleared before the call, so the listener runs once even if
                        // this case is reached again. Its exceptions come back wrapped in
                        // IllegalStateException.
                        connectionHandler.closeListener = null;
                        try {
                            closeListener.onComplete(closeFuture);
                            return;
                        } catch (Exception e) {
                            throw new IllegalStateException("Close listener threw an unexpected exception", e);
                        }
                    }
                    return;
                }
                return;
            case 4:
                CompletionCheck writeFuture = (ChannelResult) future;
                PooledChannelHolder errorHandler = (PooledChannelHolder) this.owner;
                ProtocolFrame context = (ProtocolFrame) this.subject;
                // Only failed writes reach the error handler, with the flag true.
                if (!writeFuture.isSuccess()) {
                    errorHandler.onError((Channel4) context, true, writeFuture.cause());
                }
                return;
            case 5:
                ChannelResult registration = (ChannelResult) future;
                Callback5 d = (Callback5) this.owner;
                Renderer renderer = (Renderer) this.subject;
                // There are three outcomes. Success completes the renderer with the channel, and
                // cancellation cancels it without interrupting. Failure closes the channel,
                // forcibly when it was never registered, then fails the renderer with the cause.
                if (registration.isSuccess() == true) {
                    renderer.succeed(d);
                    return;
                } else if (registration.isCancelled()) {
                    renderer.cancel(false);
                    return;
                } else {
                    if (d.isRegistered()) {
                        d.close();
                    } else {
                        d.unsafe.closeForcibly();
                    }
                    renderer.fail(registration.cause());
                    return;
                }
            case 6:
                // Kinds 6 and 7 carry their flag boxed in subject.
                Notifier2.offer(future, (ResultSink) this.owner, ((Boolean) this.subject).booleanValue());
                return;
            case 7:
                Notifier2.pass(future, (Completion) this.owner, ((Boolean) this.subject).booleanValue());
                return;
            default:
                // For a failed write of TLS control frames, the cause is wrapped in an
                // SSLException, passed to onFailure and used to fail the handshake.
                Throwable failure = ((ChannelResult) future).cause();
                if (failure != null) {
                    Constants bootstrap = (Constants) this.owner;
                    ProtocolFrame frame = (ProtocolFrame) this.subject;
                    // The frame is closed afterwards even if a notification throws.
                    try {
                        SSLException handshakeException = new SSLException("failure when writing TLS control frames", failure);
                        Constants notifier = bootstrap;
                        if (notifier != null) {
                            notifier.onFailure(frame, handshakeException);
                        }
                        // The user event fires only when this call is the one that failed the
                        // handshake, so a handshake that has already failed adds no second event.
                        if (bootstrap.handshake.tryFailure(handshakeException)) {
                            SentinelValue event = new SentinelValue(7, handshakeException);
                            ((Connection3) frame).fireUserEventTriggered(event);
                        }
                        return;
                    } finally {
                        ((Connection3) frame).close();
                    }
                }
                return;
        }
    }
}
