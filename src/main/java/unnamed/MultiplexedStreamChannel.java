package unnamed;

/**
 * The stream channel the multiplexer makes for each HTTP/2 stream: a d2 whose parent context
 * (x) and read-complete hand-off (n) the multiplexer supplies.
 */
public abstract class MultiplexedStreamChannel extends d2 {
    public MultiplexedStreamChannel(nn0 stream, int id, ChannelHandler handler) {
        super(stream, id, handler);
    }
}
