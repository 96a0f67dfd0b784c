/*
 * Finishes one outbound write: turns the completed future into the promise's result, then makes
 * one closing call on the owner's channel with this write's sequence number. With failOnError, a
 * failure also notifies the owner, and a closed-stream error reaches the promise as
 * ClosedChannelException. Otherwise the owner forwards the result itself.
 */
package unnamed;

import java.nio.channels.ClosedChannelException;

public final class WriteCompletionCallback implements RelayDefaults {
    public final Http2StreamTransport owner;
    public final boolean failOnError;
    public final OutboundPromise promise;
    public final long sequenceNumber;

    public WriteCompletionCallback(Http2StreamTransport owner, boolean failOnError, OutboundPromise promise, long sequenceNumber) {
        this.owner = owner;
        this.failOnError = failOnError;
        this.promise = promise;
        this.sequenceNumber = sequenceNumber;
    }

    @Override
    public final void onComplete(ResultFuture resultFuture) {
        // Assumes the future is an EventHandle; any other type throws ClassCastException.
        EventHandle eventHandle = (EventHandle) resultFuture;
        if (this.failOnError) {
            Throwable cause = eventHandle.cause();
            if (cause == null) {
                this.promise.setSuccess();
            } else {
                this.owner.onWriteFailure();
                // Only a HintedException carrying STREAM_CLOSED is rewrapped; any other cause
                // reaches the promise unchanged.
                if (!(cause instanceof HintedException) || ((HintedException) cause).error != ErrorDetails.STREAM_CLOSED) {
                    this.promise.setFailure(cause);
                } else {
                    // Keeps the original error as the cause of the ClosedChannelException.
                    this.promise.setFailure(new ClosedChannelException().initCause(cause));
                }
            }
        } else {
            this.owner.forwardResult(eventHandle, this.promise);
        }

        // Runs after both branches, whether the write succeeded or failed.
        this.owner.channel.o(this.sequenceNumber, false);
    }
}
