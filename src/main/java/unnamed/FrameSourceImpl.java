package unnamed;

import java.io.IOException;
import java.util.List;

/**
 * Wraps a connection's decoder so that a peer sending more than the allowed number of empty DATA
 * frames in a row (without END_STREAM) gets a connection error (ENHANCE_YOUR_CALM); any other
 * frame, or data, resets the count.
 */
public class FrameSourceImpl implements FrameSource {
    public final TransportChannel delegate;
    public final int maxConsecutiveEmptyFrames;
    public int emptyFrames;

    public FrameSourceImpl(TransportChannel delegate, int maxConsecutiveEmptyFrames) {
        Checks.notNull(delegate, "delegate");
        if (maxConsecutiveEmptyFrames <= 0) {
            throw new IllegalArgumentException("maxConsecutiveEmptyFrames: " + maxConsecutiveEmptyFrames + " (expected: > 0)");
        }
        this.delegate = delegate;
        this.maxConsecutiveEmptyFrames = maxConsecutiveEmptyFrames;
    }

    @Override
    public FrameWriter getSessionInfo() {
        return this.delegate.getSessionInfo();
    }

    @Override
    public void setStreamListener(FrameWriter listener) {
        this.delegate.setStreamListener(listener == null ? null : new EmptyFrameCounter(listener));
    }

    /** The listener's frames, counted: too many empty data frames in a row fail the stream. */
    public final class EmptyFrameCounter extends DelegatingHandler {
        public EmptyFrameCounter(FrameWriter listener) {
            super(listener);
        }

        @Override
        public int writeData(Channel4 ctx, int streamId, AbstractByteBuf data, int padding, boolean endStream) throws HintedException {
            if (endStream || data.isReadable()) {
                emptyFrames = 0;
            } else if (emptyFrames++ == maxConsecutiveEmptyFrames) {
                throw HintedException.of(ErrorDetails.ENHANCE_YOUR_CALM,
                        "Maximum number %d of empty data frames without end_of_stream flag received", maxConsecutiveEmptyFrames);
            }
            return super.writeData(ctx, streamId, data, padding, endStream);
        }

        @Override
        public void writeHeaders(Channel4 ctx, int streamId, EntryList headers, int dependentStreamId, boolean endStream) throws HintedException {
            emptyFrames = 0;
            super.writeHeaders(ctx, streamId, headers, dependentStreamId, endStream);
        }
    }

    @Override
    public NodeStore getRemoteSettings() {
        return this.delegate.getRemoteSettings();
    }

    @Override
    public InboundFlowController getFlowController() {
        return this.delegate.getFlowController();
    }

    @Override
    public void decodeFrame(HandlerContext ctx, AbstractByteBuf input, List out) throws HeaderException {
        this.delegate.decodeFrame(ctx, input, out);
    }

    @Override
    public void setHandler(FrameHandler handler) {
        this.delegate.setHandler(handler);
    }

    @Override
    public void close() throws IOException {
        this.delegate.close();
    }
}
