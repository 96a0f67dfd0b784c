/*
 * Delivers a media result to its callback only while the controller is still active and both
 * tokens still match. A callback sample is recorded before the check. A completion sample, marked
 * `COMPLETE` or `FAILED` from the success flag, is always recorded afterwards.
 */
package unnamed;

public final class MediaCompletionTask implements Runnable {
    public final TableController owner;
    public final EventToken startState;
    public final long token;
    public final long expectedToken;
    public final TaggedCallback callback;
    public final boolean success;
    public final EventToken endState;

    public MediaCompletionTask(TableController tableController, EventToken eventToken, long j, long j2, TaggedCallback taggedCallback, boolean z, EventToken eventToken2) {
        this.owner = tableController;
        this.startState = eventToken;
        this.token = j;
        this.expectedToken = j2;
        this.callback = taggedCallback;
        this.success = z;
        this.endState = eventToken2;
    }

    @Override
    public final void run() {
        CompletionStatus failed = CompletionStatus.FAILED;
        CompletionStatus complete = CompletionStatus.COMPLETE;
        TableEvent traceStep = TableEvent.TABLE_MEDIA_COMPLETE;
        TableController tableController = this.owner;
        EventToken eventToken = this.startState;
        long j = this.token;
        long j2 = this.expectedToken;
        TaggedCallback taggedCallback = this.callback;
        boolean z = this.success;
        EventToken eventToken2 = this.endState;
        TimingRecorder.recordSample(tableController.timing, TableEvent.TABLE_MEDIA_CALLBACK, eventToken, null, null, null, null, null, null, 252);
        try {
            // A stale result, where the foreground token has changed, the session id no longer
            // matches or the controller is inactive, skips the callback but is still traced.
            if (tableController.active && tableController.foregroundToken.get() == j && tableController.sessionIdHolder.matches(j2)) {
                taggedCallback.invoke(z);
            }
        } finally {
            // Inside `finally`, so the completion sample is recorded even when `invoke` throws.
            TimingRecorder.recordSample(tableController.timing, traceStep, eventToken2, z ? complete : failed, null, null, null, null, null, 248);
        }
    }
}
