package unnamed;

import java.util.concurrent.ScheduledExecutorService;

/** An event loop seen as a scheduled executor: tasks run after a delay or periodically on it. */
public interface ScheduledEventLoop extends ScheduledExecutorService {
}
