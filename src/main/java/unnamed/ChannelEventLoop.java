package unnamed;

/** The event loop of a channel, as Http2StreamChannel.u() returns it. */
public interface ChannelEventLoop extends EventLoop {
}
