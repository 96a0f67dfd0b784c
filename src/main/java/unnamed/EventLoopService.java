package unnamed;

import java.util.concurrent.ExecutorService;

/** An event loop seen as an executor service: tasks are executed, or invoked in bulk, on it. */
public interface EventLoopService extends ExecutorService {
}
