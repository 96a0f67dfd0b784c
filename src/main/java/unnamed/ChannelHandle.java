package unnamed;

import java.net.SocketAddress;

/**
 * Base of the channels: each has its own pipeline, is registered with one event loop and closes
 * through the pipeline. handle is called with a channel to set it up; the base sets up nothing.
 */
public abstract class ChannelHandle implements Channel {
    public static final Logger2 logger = LoggerFactory3.getLogger(ChannelHandle.class.getName());

    public final ChannelPipeline pipeline;
    public volatile EventExecutor loop;
    private volatile boolean registered;
    private volatile boolean closed;

    protected ChannelHandle() {
        this.pipeline = new ChannelPipeline(this);
    }

    /** A stream-side channel (an Http2StreamChannel): its pipeline is a stream channel's pipeline (StreamChannelPipeline). */
    protected ChannelHandle(boolean streamPipeline) {
        this.pipeline = new StreamChannelPipeline((Http2StreamChannel) this);
    }

    public static boolean registeredFlag(ChannelHandle channel) {
        return channel.registered;
    }

    public static void setRegisteredFlag(ChannelHandle channel, boolean registered) {
        channel.registered = registered;
    }

    /** Sets up the given channel; a channel initializer overrides it. */
    public void handle(Channel channel) {
    }

    /** Puts the channel on its event loop's selector; a transport overrides it. */
    public void doRegister() throws Exception {
    }

    /** Takes the channel off its event loop; a transport overrides it. */
    public void doDeregister() throws Exception {
    }

    @Override
    public ChannelPipeline pipeline() {
        return pipeline;
    }

    @Override
    public EventExecutor eventLoop() {
        return loop;
    }

    @Override
    public boolean isRegistered() {
        return registered;
    }

    @Override
    public boolean open() {
        return !closed;
    }

    /** Writable while open and its pipeline's queued bytes stay under the high water mark. */
    @Override
    public boolean isWritable() {
        return !closed && pipeline.isWritable();
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public ChannelResult close() {
        return closeWith(new ConnectPromise(this));
    }

    /** Marks the channel closed and closes it through its pipeline; promise completes with the outcome. */
    protected OutboundPromise closeWith(OutboundPromise promise) {
        closed = true;
        return pipeline.close(promise);
    }

    @Override
    public ChannelResult connect(SocketAddress remoteAddress, OutboundPromise promise) {
        return pipeline.tail.connect(remoteAddress, null, promise);
    }

    @Override
    public ChannelResult connect(SocketAddress remoteAddress, SocketAddress localAddress, OutboundPromise promise) {
        return pipeline.tail.connect(remoteAddress, localAddress, promise);
    }

    @Override
    public Channel copyWith(Codec codec) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Channel derive() {
        throw new UnsupportedOperationException();
    }
}
