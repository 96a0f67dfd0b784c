package unnamed;

/** The promise of an operation on a channel, such as a connect; its listeners run on the channel's event loop. */
public class ConnectPromise extends Sink implements ChannelPromise {
    public final Channel channel;

    public ConnectPromise(Channel channel) {
        this(channel, null);
    }

    public ConnectPromise(Channel channel, EventExecutorRef executor) {
        super(executor);
        Checks2.checkNotNull(channel, "channel");
        this.channel = channel;
    }

    @Override
    public EventExecutorRef executor() {
        EventExecutorRef e = super.executor();
        return e != null ? e : channel.eventLoop();
    }

    @Override
    public Channel channel() {
        return channel;
    }

    @Override
    public OutboundPromise setSuccess() {
        if (!setSuccessValue(null)) {
            throw new IllegalStateException("complete already: " + this);
        }
        return this;
    }

    @Override
    public OutboundPromise setFailure(Throwable cause) {
        if (!setFailureCause(cause)) {
            throw new IllegalStateException("complete already: " + this, cause);
        }
        return this;
    }

    @Override
    public boolean trySuccess(Object value) {
        return setSuccessValue(value);
    }

    @Override
    public boolean tryFailure(Throwable cause) {
        return setFailureCause(cause);
    }

    @Override
    public boolean isVoid() {
        return false;
    }
}
