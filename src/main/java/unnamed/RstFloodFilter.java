/*
 * Outbound frame decorator that counts RST_STREAM frames sent with error codes other than 0 and 8
 * within a fixed time window. Once the count passes the limit, it reports an ENHANCE_YOUR_CALM
 * connection error to the lifecycle manager and closes the connection. Each frame is handed to the
 * delegate before it is counted.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public final class RstFloodFilter extends DecoratingEncoder {
    public static final Logger2 logger = LoggerFactory3.getLogger(RstFloodFilter.class.getName());
    public final int maxRstFrames;
    public final long windowNanos;
    public int rstCount;
    /**
     * The first window starts when the filter is constructed.
     */
    public long windowStartNanos = System.nanoTime();
    public LifecycleManager frameListener;

    public RstFloodFilter(FrameSink next, int maxRstFrames, int windowSeconds) {
        super(next);
        this.maxRstFrames = maxRstFrames;
        // Seconds are stored as nanoseconds so they can be compared directly with System.nanoTime
        // differences.
        this.windowNanos = TimeUnit.SECONDS.toNanos(windowSeconds);
    }

    // Remembered so the connection can be closed once the limit is reached.
    @Override
    public void setLifecycleManager(LifecycleManager listener) {
        frameListener = listener;
        super.setLifecycleManager(listener);
    }

    @Override
    public EventHandle writeRstStream(
            Channel4 ctx, int streamId, long errorCode, OutboundPromise promise) {
        // The frame is written before counting, so the frame that crosses the limit is still sent.
        EventHandle future = delegate.writeRstStream(ctx, streamId, errorCode, promise);
        // RST frames with error code 8 or 0 are not counted.
        if (errorCode != 8L && errorCode != 0L) {
            long currentNanoTime = System.nanoTime();
            // Comparing a difference of nanoTime values, not absolute times, keeps the check
            // correct if the clock value wraps.
            if (currentNanoTime - windowStartNanos >= windowNanos) {
                // We are outside the window
                windowStartNanos = currentNanoTime;
                // Starts a new window with a count of 1, for the frame just sent.
                rstCount = 1;
            } else if (++rstCount > maxRstFrames) {
                HintedException connectionError = HintedException.of(ErrorDetails.ENHANCE_YOUR_CALM,
                        "Maximum number %d of RST frames frames reached within %d seconds",
                        new Object[] {maxRstFrames, windowNanos / 1000000_000});

                logger.log("{} Maximum number {} of RST frames reached within {} seconds, closing " +
                                "connection with {} error", new Object[] {((Connection3) ctx).pipeline.channel,
                        maxRstFrames, windowNanos / 1000000_000, connectionError.error, connectionError});

                // setLifecycleManager must have been called before this point, or frameListener is
                // null.
                frameListener.onError(ctx, true, connectionError);
                ((Connection3) ctx).close();
            }
        }
        return future;
    }
}
