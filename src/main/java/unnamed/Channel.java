package unnamed;

import java.net.SocketAddress;

/** A connection to a peer, with its handler pipeline and the event loop it is registered with. */
public interface Channel extends OutboundInvoker {
    ChannelPipeline pipeline();

    EventExecutor eventLoop();

    boolean isRegistered();

    /** Whether the channel is open. */
    boolean open();

    ChannelResult close();

    ChannelResult connect(SocketAddress remoteAddress, OutboundPromise promise);

    ChannelResult connect(SocketAddress remoteAddress, SocketAddress localAddress, OutboundPromise promise);

    /** A copy of the channel with the given codec. */
    Channel copyWith(Codec codec);

    /** The channel made from this one for a new exchange. */
    Channel derive();
}
