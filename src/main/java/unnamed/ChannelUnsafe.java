package unnamed;

/** The transport-side operations of one ChannelHandle, as ChannelTask runs them (deregister, then its promise). */
public class ChannelUnsafe extends ChannelOps {
    public final ChannelHandle owner;

    public ChannelUnsafe(ChannelHandle owner) {
        this.owner = owner;
    }

    /** Completes promise; a promise that is already done is left as it is. */
    public static void safeSetSuccess(OutboundPromise promise) {
        promise.trySuccess();
    }
}
