package unnamed;

/**
 * The pipeline of a socket channel: handle is its head, where the transport fires what it reads.
 * Handler callbacks that wait for the channel's event loop run through onPrimary (added),
 * onSecondary (removed) and deliver (every handler not told yet).
 */
public class Subscriber extends ChannelPipeline {
    public final Connection3 handle;

    public Subscriber(Channel channel) {
        super(channel);
        this.handle = head;
    }

    /** A new promise on this pipeline's channel. */
    public final Callback3 callback() {
        return new Callback3(channel);
    }

    public final void onPrimary(Connection3 ctx) {
        callHandlerAdded(ctx);
    }

    public final void onSecondary(Connection3 ctx) {
        callHandlerRemoved(ctx);
    }

    public final void deliver() {
        for (Connection3 ctx = head.next; ctx != null && ctx != tail; ctx = ctx.next) {
            if (!ctx.added) {
                callHandlerAdded(ctx);
            }
        }
    }
}
