package unnamed;

/** Visits a stream to send one user event down its channel's pipeline. */
public final class StreamUserEventVisitor {
    public final Object event;

    public StreamUserEventVisitor(Object event) {
        this.event = event;
    }

    public boolean visit(FrameStream stream) {
        MultiplexedStreamChannel channel = stream.c;
        if (channel != null) {
            Connection3.invokeUserEventTriggered(channel.X.S, event);
        }
        return true;
    }
}
