package unnamed;

import java.util.concurrent.CompletableFuture;

/**
 * Mode 2: a control request's send has finished (with error, or not); on the session's runner the
 * request leaves its channel's in-flight set, and its outcome is settled once: the request on
 * success, the error (or the session's closing) otherwise.
 */
public final class CompletionTask implements Runnable {
    public final ControlSession session;
    public final ControlRequest request;
    public final ControlChannel channel;
    public final ResultSink sink;
    public final Throwable error;
    public final CompletableFuture future;
    public final int mode;

    public CompletionTask(ControlSession session, ControlRequest request, ControlChannel channel, ResultSink sink,
            Throwable error, CompletableFuture future, int mode) {
        this.session = session;
        this.request = request;
        this.channel = channel;
        this.sink = sink;
        this.error = error;
        this.future = future;
        this.mode = mode;
    }

    @Override
    public final void run() {
        this.channel.inFlight.remove(this.request);
        Throwable failure = this.error != null ? this.error
                : this.session.isClosed() ? new IllegalStateException("CONTROL_CLOSED") : null;
        if (failure != null) {
            if (this.sink.accept(failure)) {
                this.future.completeExceptionally(failure);
            }
        } else if (this.sink.accept(this.request)) {
            this.future.complete(this.request);
        }
    }
}
