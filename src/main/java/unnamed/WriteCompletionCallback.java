package unnamed;

import java.nio.channels.ClosedChannelException;

/**
 * Completion callback for one outbound write, identified by sequenceNumber.
 */
public final class WriteCompletionCallback implements RelayDefaults {
    public final a2 owner;
    public final boolean failOnError;
    public final OutboundPromise promise;
    public final long sequenceNumber;

    public WriteCompletionCallback(a2 flushableWriter, boolean z, OutboundPromise outboundPromise, long j) {
        this.owner = flushableWriter;
        this.failOnError = z;
        this.promise = outboundPromise;
        this.sequenceNumber = j;
    }

    @Override
    public final void onComplete(ResultFuture resultFuture) {
        EventHandle eventHandle = (EventHandle) resultFuture;
        OutboundPromise outboundPromise = this.promise;
        boolean z = this.failOnError;
        a2 flushableWriter = this.owner;
        if (z) {
            Throwable cause = eventHandle.cause();
            if (cause == null) {
                outboundPromise.setSuccess();
            } else {
                // The owner learns of the failure before the promise is failed.
                flushableWriter.onWriteFailure();
                // A stream-closed HintedException reaches callers as a ClosedChannelException,
                // with the original kept as its cause.
                if (!(cause instanceof HintedException) || ((HintedException) cause).error != ErrorDetails.STREAM_CLOSED) {
                    outboundPromise.setFailure(cause);
                } else {
                    outboundPromise.setFailure(new ClosedChannelException().initCause(cause));
                }
            }
        } else {
            flushableWriter.forwardResult(eventHandle, outboundPromise);
        }
        d2 channel = flushableWriter.channel;
        // Runs on every path, whether the write succeeded, failed or was forwarded.
        channel.o(this.sequenceNumber, false);
    }
}
