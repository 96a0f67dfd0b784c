package unnamed;

/**
 * The configuration of an HTTP/2 stream channel: its write water marks (g high, h low), its
 * allocator (b) and whether stream flow control is automatic.
 */
public final class Http2StreamChannelConfig implements Http2ChannelConfig {
    public final Http2StreamChannel channel;
    public volatile boolean autoStreamFlowControl;
    public volatile WriteBufferWaterMark waterMark = WriteBufferWaterMark.DEFAULT;
    /** The allocator the channel's bootstrap gives it, or null for the parent's. */
    public volatile ChannelAllocator allocator;

    public Http2StreamChannelConfig(Http2StreamChannel channel) {
        this.channel = channel;
    }

    public int g() {
        return waterMark.high;
    }

    public int h() {
        return waterMark.low;
    }

    public ChannelAllocator b() {
        return allocator;
    }
}
