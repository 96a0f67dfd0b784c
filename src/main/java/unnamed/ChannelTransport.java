package unnamed;

/**
 * The write side of a channel as its pipeline counts it: whether a write is taken now, how many
 * bytes may still be queued before the high water mark, and the water marks themselves.
 */
public final class ChannelTransport {
    public final ChannelPipeline pipeline;

    public ChannelTransport(ChannelPipeline pipeline) {
        this.pipeline = pipeline;
    }

    /** Whether the channel is open and under its high water mark. */
    public boolean isActive() {
        Channel channel = pipeline.channel;
        return channel != null ? channel.isWritable() : pipeline.isWritable();
    }

    /** Bytes that can still be queued before the channel turns unwritable; 0 while unwritable. */
    public long maxMessageSize() {
        long bytes = (long) settings().high - pipeline.pendingOutboundBytes() + 1L;
        return bytes > 0L && isActive() ? bytes : 0L;
    }

    public WriteBufferWaterMark settings() {
        return WriteBufferWaterMark.DEFAULT;
    }
}
