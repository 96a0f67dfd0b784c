package unnamed;

/**
 * Visits a stream to mark its channel writable again (AbstractHttp2StreamChannel.B). T and U are the user events that the
 * end of input and the end of output send down a stream channel's pipeline.
 */
public final class StreamWritableVisitor {
    public static final String T = "ChannelInputShutdownReadComplete";
    public static final String U = "ChannelOutputShutdownEvent";

    public boolean visit(FrameStream stream) {
        MultiplexedStreamChannel channel = stream.c;
        if (channel != null) {
            channel.B();
        }
        return true;
    }
}
