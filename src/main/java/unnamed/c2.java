package unnamed;

/** Visits a stream to send one user event down its channel's pipeline. */
public final class c2 {
    public final Object event;

    public c2(Object event) {
        this.event = event;
    }

    public boolean visit(FrameStream stream) {
        bo0 channel = stream.c;
        if (channel != null) {
            Connection3.invokeUserEventTriggered(channel.X.S, event);
        }
        return true;
    }
}
