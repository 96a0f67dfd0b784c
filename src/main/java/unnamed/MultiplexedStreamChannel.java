package unnamed;

/**
 * The stream channel the multiplexer makes for each HTTP/2 stream: an AbstractHttp2StreamChannel whose parent context
 * (x) and read-complete hand-off (n) the multiplexer supplies.
 */
public abstract class MultiplexedStreamChannel extends AbstractHttp2StreamChannel {
    public MultiplexedStreamChannel(FrameStream stream, int id, ChannelHandler handler) {
        super(stream, id, handler);
    }
}
