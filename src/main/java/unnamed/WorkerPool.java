package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A fixed group of serial workers. termination succeeds once every worker has terminated: each
 * worker's termination hook counts itself in terminatedCount, and the last one completes it.
 */
public final class WorkerPool implements AutoCloseable {
    public final SerialExecutor[] workers;
    public final AtomicInteger terminatedCount = new AtomicInteger();
    public final Renderer termination = new Renderer();

    public WorkerPool(SerialExecutor[] workers) {
        this.workers = workers;
        CompletionCallback onTerminated = new CompletionCallback(0, this);
        for (SerialExecutor worker : workers) {
            worker.terminationHooks.addListener(onTerminated);
        }
    }

    /** Shuts every worker down; termination completes once the last one has finished. */
    @Override
    public final void close() {
        for (SerialExecutor worker : this.workers) {
            worker.shutdown();
        }
    }
}
