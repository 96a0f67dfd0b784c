package unnamed;

/**
 * Limits the control frames a connection queues without the peer reading them (SETTINGS acks,
 * PING acks and RST_STREAM frames written in answer to the peer): once more than the limit are
 * outstanding the connection fails with ENHANCE_YOUR_CALM and closes.
 */
public final class FrameReaderImpl extends DecoratingEncoder {
    public final int maxOutstandingControlFrames;
    public int outstandingControlFrames;
    public LifecycleManager lifecycleManager;
    public boolean limitReached;

    public FrameReaderImpl(FrameSink delegate, int maxOutstandingControlFrames) {
        super(delegate);
        if (maxOutstandingControlFrames <= 0) {
            throw new IllegalArgumentException("maxOutstandingControlFrames: " + maxOutstandingControlFrames + " (expected: > 0)");
        }
        this.maxOutstandingControlFrames = maxOutstandingControlFrames;
    }

    @Override
    public void setLifecycleManager(LifecycleManager manager) {
        this.lifecycleManager = manager;
        super.setLifecycleManager(manager);
    }

    @Override
    public EventHandle writeSettingsAck(Channel4 ctx, OutboundPromise promise) {
        return track(ctx, promise) ? super.writeSettingsAck(ctx, promise) : promise;
    }

    @Override
    public EventHandle writePing(Channel4 ctx, boolean ack, long data, OutboundPromise promise) {
        if (ack && !track(ctx, promise)) {
            return promise;
        }
        return super.writePing(ctx, ack, data, promise);
    }

    @Override
    public EventHandle writeRstStream(Channel4 ctx, int streamId, long errorCode, OutboundPromise promise) {
        return track(ctx, promise) ? super.writeRstStream(ctx, streamId, errorCode, promise) : promise;
    }

    /** Counts the frame until its write completes; false once the limit is passed. */
    private boolean track(Channel4 ctx, OutboundPromise promise) {
        if (this.limitReached) {
            promise.setFailure(HintedException.of(ErrorDetails.ENHANCE_YOUR_CALM,
                    "Maximum number %d of outstanding control frames reached", this.maxOutstandingControlFrames));
            return false;
        }
        if (this.outstandingControlFrames == this.maxOutstandingControlFrames) {
            this.limitReached = true;
            HintedException error = HintedException.of(ErrorDetails.ENHANCE_YOUR_CALM,
                    "Maximum number %d of outstanding control frames reached", this.maxOutstandingControlFrames);
            promise.setFailure(error);
            if (this.lifecycleManager != null) {
                this.lifecycleManager.onError(ctx, true, error);
            }
            ((Connection3) ctx).close();
            return false;
        }
        this.outstandingControlFrames++;
        promise.addCallback(new CompletionCallback(9, this));
        return true;
    }
}
