package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Makes the threads of an event-loop group: named after the pool with a running number, or by another factory. */
public class EventLoopThreadFactory implements ThreadFactory {
    private static final AtomicInteger POOL_ID = new AtomicInteger();
    public final String prefix;
    public final boolean daemon;
    private final AtomicInteger nextId = new AtomicInteger();

    /** Threads made by another factory instead. */
    public final ThreadFactory delegate;

    public EventLoopThreadFactory(String poolName, boolean daemon) {
        Checks2.checkNotNull(poolName, "poolName");
        this.prefix = poolName + '-' + POOL_ID.incrementAndGet() + '-';
        this.daemon = daemon;
        this.delegate = null;
    }

    public EventLoopThreadFactory(ThreadFactory delegate) {
        Checks2.checkNotNull(delegate, "threadFactory");
        this.prefix = null;
        this.daemon = true;
        this.delegate = delegate;
    }

    @Override
    public Thread newThread(Runnable r) {
        if (delegate != null) {
            return delegate.newThread(r);
        }
        Thread t = new Thread(r, prefix + nextId.incrementAndGet());
        t.setDaemon(daemon);
        return t;
    }
}
