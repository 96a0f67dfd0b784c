package unnamed;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** An executor that runs a task after a delay and gives the ScheduledTask to cancel it with. */
public interface ScheduledExecutor extends ScheduledExecutorService {
    @Override
    ScheduledTask schedule(Runnable command, long delay, TimeUnit unit);
}
