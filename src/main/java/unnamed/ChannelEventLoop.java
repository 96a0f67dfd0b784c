package unnamed;

/** The event loop of a channel, as pi.u() returns it. */
public interface ChannelEventLoop extends EventLoop {
}
