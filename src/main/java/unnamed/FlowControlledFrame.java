/*
 * Queues DATA bytes for one stream in a ChannelMerger and sends them as flow control allows.
 * conflictsWith folds a following frame of the same class into this one. getPriority reports the
 * queued bytes plus the padding still owed. applyPadding takes up to the available window from the
 * queue, spends the leftover window on padding and writes through the connection's frame writer.
 * On failure, every queued buffer is released and failed, and the error is reported to the
 * connection lifecycle.
 */
package unnamed;

/**
 * Una {@link AbstractPaddedOperation} che porta un frame DATA in attesa di spazio in finestra.
 * Frame consecutivi dello stesso tipo vengono uniti in un'unica coda di buffer.
 */
public final class FlowControlledFrame extends AbstractPaddedOperation {
    public final SessionStack connection;
    public final ChannelMerger pending;
    /** @see #getPriority() */
    public int pendingBytes;

    public FlowControlledFrame(SessionStack connection, StreamHandle listener, AbstractByteBuf data, int padding, boolean endStream, OutboundPromise promise) {
        super(connection, listener, padding, endStream, promise);
        this.connection = connection;
        pending = new ChannelMerger(promise.channel());
        pending.add(data, HandlerBase.toListener(promise));
        pendingBytes = pending.readableBytes;
    }

    @Override
    public void fail(Channel4 ctx, Throwable cause) {
        pending.releaseAndFailAll(pending.channel, cause);
        connection.lifecycle.onError(ctx, true, cause);
    }

    @Override
    public boolean conflictsWith(AbstractPaddedOperation op) {
        if (op.getClass() == FlowControlledFrame.class) {
            FlowControlledFrame that = (FlowControlledFrame) op;
            // Example: with this priority at 2,147,483,600 and the other at 100, the check refuses
            // the merge. FlowController.enqueue then queues the new frame separately.
            if (Integer.MAX_VALUE - that.getPriority() < getPriority()) {
                // la somma traboccherebbe
                return false;
            }
            HandlerBase other = that.pending;
            HandlerBase merged = pending;
            // The other frame's entries go after this frame's, so byte order is kept, and the
            // readable count grows by the other frame's count.
            merged.entries.addAll(other.entries);
            merged.incrementReadableBytes(other.readableBytes);
            pendingBytes = merged.readableBytes;

            // Padding keeps the larger of the two values, and enabled is taken from the frame
            // queued later.
            padding = Math.max(padding, that.padding);
            enabled = that.enabled;
            return true;
        }
        return false;
    }

    @Override
    public int getPriority() {
        // Reaches zero only when no data and no padding remain. FlowController.writeStream treats
        // that as the operation being finished and removes it.
        return pendingBytes + padding;
    }

    @Override
    public void applyPadding(Channel4 ctx, int availableWindow) {
        final ChannelMerger pending = this.pending;
        final Channel channel = pending.channel;
        final int dataSize = pending.readableBytes;
        if (!enabled && dataSize == 0) {
            // Nessun dato: senza voci in coda si azzera lo stato, altrimenti si scrive un frame vuoto.
            if (pending.entries.isEmpty()) {
                pendingBytes = 0;
                padding = 0;
                return;
            }
            Connection3 n = (Connection3) ctx;
            ConnectPromise promise = n.newPromise();
            promise.addListener(this);
            AbstractByteBuf toWrite = pending.remove(
                    channel.allocator(), 0, promise);
            n.write(toWrite, false, promise);
            return;
        }
        // When enabled is false and the window is empty, nothing is sent, and the frame waits in
        // the queue for a later call.
        if (!enabled && availableWindow == 0) {
            return;
        }

        // Example: with 1000 bytes queued and a window of 300, 300 are removed and pendingBytes
        // drops to 700.
        int writeSize = Math.min(dataSize, availableWindow);
        Connection3 n = (Connection3) ctx;
        ConnectPromise promise = n.newPromise();
        promise.addListener(this);
        AbstractByteBuf toWrite = pending.remove(
                channel.allocator(), writeSize, promise);
        pendingBytes = pending.readableBytes;

        int readableBytes = toWrite.readableBytes();
        StreamHandle listener = this.listener;
        // If the buffer is shorter than requested, the queue's count and its entries disagree. The
        // frame then drops its counters, frees the buffer and fails the promise with an
        // INTERNAL_ERROR stream error.
        if (readableBytes < writeSize) {
            // Qualcosa e' andato storto.
            Releaser.releaseQuietly(toWrite);
            pendingBytes = 0;
            padding = 0;
            promise.setFailure(HeaderException.streamError(
                    ((AbstractStream) listener).id,
                    ErrorCode3.INTERNAL_ERROR,
                    "Stream %d flow-controlled queue produced %d bytes but reported %d",
                    new Object[] {((AbstractStream) listener).id, readableBytes, writeSize}));
            return;
        }
        // Il padding usa la finestra rimasta dopo i dati.
        int frameBytes = Math.min(availableWindow - writeSize, padding);
        // Example: with a window of 300, 200 bytes of data and padding 150, frameBytes is min(100,
        // 150) = 100, and 50 padding stays owed for the next call.
        padding -= frameBytes;
        int streamId = ((AbstractStream) listener).id;
        // willEnd is true while bytes or padding remain, or when enabled is false. The end flag
        // passed to writeData is its negation, so it is set only on the final piece of an enabled
        // frame.
        boolean willEnd = !enabled || getPriority() != 0;
        connection.frameWriter.writeData(n,
                streamId, toWrite, frameBytes, false == willEnd, promise);
    }
}
