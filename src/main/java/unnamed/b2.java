package unnamed;

/**
 * The configuration of an HTTP/2 stream channel: its write water marks (g high, h low), its
 * allocator (b) and whether stream flow control is automatic.
 */
public final class b2 implements Http2ChannelConfig {
    public final Http2StreamChannel channel;
    public volatile boolean autoStreamFlowControl;
    public volatile WriteBufferWaterMark waterMark = WriteBufferWaterMark.DEFAULT;
    /** The allocator the channel's bootstrap gives it, or null for the parent's. */
    public volatile gc allocator;

    public b2(Http2StreamChannel channel) {
        this.channel = channel;
    }

    public int g() {
        return waterMark.high;
    }

    public int h() {
        return waterMark.low;
    }

    public gc b() {
        return allocator;
    }
}
