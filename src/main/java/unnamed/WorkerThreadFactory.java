package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Thread factory of the application's executors: kind 0 names the single worker, kind 1 the I/O pool. */
public final class WorkerThreadFactory implements ThreadFactory {
    public final int kind;
    public final AtomicInteger counter = new AtomicInteger();

    public WorkerThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        String name = this.kind == 0 ? "draranex-worker" : "draranex-io-" + this.counter.incrementAndGet();
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        return thread;
    }
}
