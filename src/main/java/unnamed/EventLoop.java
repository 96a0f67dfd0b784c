package unnamed;

/** The event loop a channel is registered with: its handlers' events run on its one thread. */
public interface EventLoop extends ThreadMatcher {
}
