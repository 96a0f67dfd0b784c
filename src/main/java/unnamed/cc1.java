package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Makes the threads of an event-loop group: named after the pool with a running number. */
public class cc1 implements ThreadFactory {
    private static final AtomicInteger POOL_ID = new AtomicInteger();
    public final String prefix;
    public final boolean daemon;
    private final AtomicInteger nextId = new AtomicInteger();

    public cc1(String poolName, boolean daemon) {
        Checks2.checkNotNull(poolName, "poolName");
        this.prefix = poolName + '-' + POOL_ID.incrementAndGet() + '-';
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, prefix + nextId.incrementAndGet());
        t.setDaemon(daemon);
        return t;
    }
}
