/*
 * Captures the arguments of one frame write; writeStream later supplies the stream and byte count
 * and passes everything to StreamWriter.writeFrame.
 */
package unnamed;

public final class FrameWriteTask extends ResultCallback {
    public final StreamWriter owner;
    public final TextSource context;
    public final boolean endStream;
    public final int priority;
    public final boolean flush;

    public FrameWriteTask(StreamWriter owner, TextSource context, boolean endStream, int priority, boolean flush, OutboundPromise listener) {
        super(listener);
        this.owner = owner;
        this.context = context;
        this.endStream = endStream;
        this.priority = priority;
        this.flush = flush;
    }

    @Override
    public final void writeStream(Channel4 streamId, int bytes) {
        // The writer's argument order differs from the constructor's: byte count first, then
        // priority, stream, listener and context.
        this.owner.writeFrame(bytes, this.priority, streamId, this.listener, this.context, this.endStream, this.flush);
    }
}
