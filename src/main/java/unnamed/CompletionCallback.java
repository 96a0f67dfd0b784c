/*
 * Maps the completion of a ResultFuture to one follow-up action chosen by kind, with the target
 * cast to the type that kind expects. Most kinds pass the future's success or cause on to another
 * promise or callback. Kind 0 instead counts terminated workers, and the default cancels a
 * scheduled task.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;

public final class CompletionCallback implements CompletionListener {
    public final int kind;
    public final Object target;

    public CompletionCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // unnamed.CompletionListener
    public final void onComplete(ResultFuture resultFuture) {
        switch (this.kind) {
            case 0:
                WorkerPool workerPool = (WorkerPool) this.target;
                // The termination promise succeeds only when the count equals the number of
                // workers exactly. With 4 workers, the fourth completion fires it and any later
                // one does not.
                if (workerPool.terminatedCount.incrementAndGet() == workerPool.workers.length) {
                    workerPool.termination.succeed(null);
                    return;
                }
                return;
            // Only cancellation is passed on to the target. Success and failure leave it
            // untouched.
            case 1:
                if (resultFuture.isCancelled()) {
                    ((ResultFuture) this.target).cancel(false);
                    return;
                }
                return;
            case 2:
                // Success completes the CompletableFuture with Unit. Failure completes it
                // exceptionally with the future's cause.
                boolean success = resultFuture.isSuccess();
                CompletableFuture future = (CompletableFuture) this.target;
                if (success) {
                    future.complete(Unit.INSTANCE);
                    return;
                } else {
                    future.completeExceptionally(resultFuture.cause());
                    return;
                }
            case 3:
                ((OutboundPromise) this.target).release();
                return;
            case 4:
                // A queued write's promise takes the write's outcome.
                if (resultFuture.isSuccess()) {
                    ((Completion) this.target).complete(null);
                } else {
                    ((Completion) this.target).completeExceptionally(resultFuture.cause());
                }
                return;
            case 5:
                // A channel's registration takes the outcome of its loop's registration.
                if (resultFuture.isSuccess()) {
                    ((Callback3) this.target).setSuccess();
                } else {
                    ((Callback3) this.target).setFailure(resultFuture.cause());
                }
                return;
            case 6:
                // The caller of a relayed connect hears its outcome.
                if (resultFuture.isSuccess()) {
                    ((ConnectCallbacks) this.target).onConnected();
                } else {
                    ((ConnectCallbacks) this.target).onError(resultFuture.cause());
                }
                return;
            case 7:
                // A loop's termination future completes once its executor has terminated.
                ((EventLoopPromise) this.target).trySuccess();
                return;
            case 8: {
                // A new stream channel is handed on once its loop has registered it; else it closes.
                ValuePair opened = (ValuePair) this.target;
                StreamConnection stream = (StreamConnection) opened.first;
                java.util.concurrent.CompletableFuture channelFuture = (java.util.concurrent.CompletableFuture) opened.second;
                if (resultFuture.isSuccess()) {
                    channelFuture.complete(stream);
                } else {
                    // On failure the stream is closed before the future fails, so the waiting
                    // caller never receives a stream that was not registered.
                    stream.close();
                    channelFuture.completeExceptionally(resultFuture.cause());
                }
                return;
            }
            case 9:
                // A control frame's write has ended: one fewer is outstanding.
                ((FrameReaderImpl) this.target).outstandingControlFrames--;
                return;
            // Any other kind calls cancel(false) on the target task, whatever the outcome.
            default:
                ((ScheduledTask) this.target).cancel(false);
                return;
        }
    }
}
