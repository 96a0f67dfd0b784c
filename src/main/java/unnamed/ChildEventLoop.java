package unnamed;

import java.util.concurrent.ExecutorService;

/** One event loop of a group: m is its termination future, I shuts it down gracefully (quiet period, timeout). */
public interface ChildEventLoop extends ExecutorService {
    EventLoopFuture m();

    EventLoopFuture I(long quietPeriod, long timeout);
}
