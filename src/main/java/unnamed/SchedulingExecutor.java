package unnamed;

import java.util.concurrent.TimeUnit;

/** An event loop that also runs tasks after a delay or periodically; each gives a ScheduledTask. */
public interface SchedulingExecutor extends EventLoop, ScheduledExecutor {
    @Override
    ScheduledTask schedule(Runnable command, long delay, TimeUnit unit);

    @Override
    ScheduledTask scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit);

    @Override
    ScheduledTask scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit);
}
