/*
 * Promise for callers that want no completion result. It never becomes done, and success calls are
 * accepted and ignored. Failures go to the channel pipeline's exceptionCaught only when
 * fireException was requested. unvoid turns it into a real promise for callers that need
 * listeners.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public final class VoidChannelPromise extends AbstractPendingResult implements OutboundPromise {
    public final Channel channel;
    public final PromiseListener fireExceptionListener;

    public VoidChannelPromise(Channel channel, boolean fireException) {
        this.channel = channel;
        if (fireException) {
            // Whether this listener exists is what switches exception forwarding on; unvoid also
            // attaches it to the replacement promise.
            this.fireExceptionListener = new PromiseListener(4, this);
        } else {
            this.fireExceptionListener = null;
        }
    }

    public final void fireException(Throwable cause) {
        if (this.fireExceptionListener != null) {
            Channel target = this.channel;
            // A failure on an unregistered channel is dropped silently.
            if (target.isRegistered()) {
                Connection3.invokeExceptionCaught(target.pipeline().head, cause);
            }
        }
    }

    @Override
    public final boolean isVoid() {
        return true;
    }

    @Override
    public final boolean tryFailure(Throwable cause) {
        fireException(cause);
        // Always false: a void promise never records a failure, it only forwards it.
        return false;
    }

    @Override
    public final boolean setUncancellable() {
        return true;
    }

    @Override
    public final Channel channel() {
        return this.channel;
    }

    /**
     * Never reports done, success or a cause, whatever was called on it.
     */
    @Override
    public final boolean isDone() {
        return false;
    }

    @Override
    public final Object getNow() {
        return null;
    }

    @Override
    public final boolean isSuccess() {
        return false;
    }

    @Override
    public final boolean trySuccess() {
        return false;
    }

    @Override
    public final Throwable cause() {
        return null;
    }

    @Override
    public final OutboundPromise setSuccess() {
        return this;
    }

    @Override
    public final boolean isCancelled() {
        return false;
    }

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public final boolean trySuccess(Object obj) {
        return false;
    }

    @Override
    public final OutboundPromise setFailure(Throwable cause) {
        fireException(cause);
        return this;
    }

    @Override
    public final OutboundPromise removeListener(CompletionListener completionListener) {
        return this;
    }

    @Override
    public final OutboundPromise addListener(CompletionListener completionListener) {
        // Listeners and timed waits are refused because the promise never completes.
        throw new IllegalStateException("void future");
    }

    @Override
    public final CompletionCheck await() throws InterruptedException {
        // An untimed await returns at once, acting only on a pending interrupt.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        return this;
    }

    @Override
    public final boolean await(long timeout, TimeUnit unit) {
        throw new IllegalStateException("void future");
    }

    @Override
    public final OutboundPromise unvoid() {
        // The new promise wraps the same channel and gets the exception listener only when
        // forwarding was enabled here.
        CompletionEvent promise = new CompletionEvent(this.channel);
        PromiseListener listener = this.fireExceptionListener;
        if (listener != null) {
            promise.addListener(listener);
        }
        return promise;
    }
}
