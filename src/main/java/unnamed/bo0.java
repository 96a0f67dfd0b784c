package unnamed;

/**
 * The stream channel the multiplexer makes for each HTTP/2 stream: a d2 whose parent context
 * (x) and read-complete hand-off (n) the multiplexer supplies.
 */
public abstract class bo0 extends d2 {
    public bo0(FrameStream stream, int id, ChannelHandler handler) {
        super(stream, id, handler);
    }
}
