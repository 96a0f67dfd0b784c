package unnamed;

import java.net.SocketAddress;

/** A connection to a peer, with its handler pipeline and the event loop it is registered with. */
public interface Channel extends OutboundInvoker {
    ChannelPipeline pipeline();

    /** A new promise for an operation on this channel. */
    default Callback3 newResult() {
        return new Callback3(this);
    }

    EventExecutor eventLoop();

    boolean isRegistered();

    /** Whether the channel is open. */
    boolean open();

    /** Whether a write now would be taken without waiting. */
    boolean isWritable();

    ChannelResult close();

    ChannelResult connect(SocketAddress remoteAddress, OutboundPromise promise);

    ChannelResult connect(SocketAddress remoteAddress, SocketAddress localAddress, OutboundPromise promise);

    /** The channel itself, as a channel config hands it to the transport's own code. */
    default Object getUnderlying() {
        return this;
    }

    /** The event loop, as the executor a config schedules on. */
    default MessageChannel getEventLoop() {
        return (MessageChannel) eventLoop();
    }

    /** The allocator of the channel's buffers: the unpooled one. */
    default Allocator allocator() {
        return LeakAwareAllocator.DEFAULT;
    }

    /** A copy of the channel with the given codec. */
    Channel copyWith(Codec codec);

    /** The channel made from this one for a new exchange. */
    Channel derive();
}
