package unnamed;

import java.util.concurrent.TimeUnit;

/**
 * Wraps a connection's decoder so that a peer resetting more than maxRstFrames streams within a
 * fixed window of windowSeconds gets a connection error (ENHANCE_YOUR_CALM), as a guard against
 * rapid-reset floods.
 */
public final class FrameSourceLimiter extends FrameSourceImpl {
    public final int maxRstFrames;
    public final long windowNanos;
    public int rstCount;
    public long windowStartNanos = System.nanoTime();

    public FrameSourceLimiter(FrameSource delegate, int maxRstFrames, int windowSeconds) {
        super(delegate, Integer.MAX_VALUE);
        this.maxRstFrames = maxRstFrames;
        this.windowNanos = TimeUnit.SECONDS.toNanos(windowSeconds);
    }

    @Override
    public void setStreamListener(FrameWriter listener) {
        this.delegate.setStreamListener(listener == null ? null : new RstCounter(listener));
    }

    /** The listener's frames, counted: too many RST_STREAM frames within the window fail the connection. */
    public final class RstCounter extends DelegatingHandler {
        public RstCounter(FrameWriter listener) {
            super(listener);
        }

        @Override
        public void writeRstStream(Channel4 ctx, int streamId, long errorCode) {
            long now = System.nanoTime();
            if (now - windowStartNanos >= windowNanos) {
                windowStartNanos = now;
                rstCount = 1;
            } else if (++rstCount > maxRstFrames) {
                throw new IllegalStateException(HintedException.of(ErrorDetails.ENHANCE_YOUR_CALM,
                        "Maximum number %d of RST frames reached within %d seconds", maxRstFrames, windowNanos / 1000000000L));
            }
            super.writeRstStream(ctx, streamId, errorCode);
        }
    }
}
