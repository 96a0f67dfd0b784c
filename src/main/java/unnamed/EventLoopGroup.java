package unnamed;

import java.util.concurrent.ScheduledExecutorService;

/**
 * A group of event loops (SelectorLoopGroup): an executor over its children, iterable over them, whose I shuts
 * them all down gracefully (quiet period, timeout) and gives the group's termination future.
 */
public interface EventLoopGroup extends ScheduledExecutorService, Iterable {
    EventLoopFuture I(long quietPeriod, long timeout);
}
