package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An event loop: a scheduled executor that runs its tasks on one thread. defaultExecutor runs
 * work that belongs to no loop, on one daemon thread.
 */
public interface EventExecutor extends EventExecutorRef {
    ExecutorService defaultExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory3(33));

    /** The loop for futures of a channel that is not registered with a loop yet. */
    ThreadMatcher NONE = GlobalEventExecutor.h0;

    /** Whether the calling thread is the loop's own. */
    default boolean isOnLoopThread() {
        return matches(Thread.currentThread());
    }
}
