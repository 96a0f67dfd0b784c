package unnamed;

import java.nio.channels.spi.SelectorProvider;
import java.util.concurrent.ThreadFactory;

/**
 * The event loops a client's connections run on: a group of two loops (SelectorLoopGroup) whose threads come
 * from the given factory; nextLoop picks one in turn, requestShutdown stops them all.
 */
public final class EventLoopPool {
    public final SelectorLoopGroup group;

    public EventLoopPool(ThreadFactory threadFactory, SelectorProvider provider, SelectStrategy selectStrategy, RejectedExecutionPolicy rejectedHandler) {
        this.group = new SelectorLoopGroup(new EventLoopThreadFactory(threadFactory), provider, selectStrategy, rejectedHandler);
    }

    public MessageChannel nextLoop() {
        return (MessageChannel) group.z();
    }

    /** Shuts every loop down; the future completes once all have terminated. */
    public ResultFuture requestShutdown(long quietPeriod, long timeout) {
        return group.I(quietPeriod, timeout);
    }
}
