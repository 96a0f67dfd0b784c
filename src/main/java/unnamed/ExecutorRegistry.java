/*
 * Creates four named thread pools and a concurrent key set at class load. It also starts a
 * single-thread scheduler that runs CloseRegisteredTask every 100 ms after a first 100 ms delay.
 * Every pool comes from newExecutor, so all share its bounded queue and rejection rule.
 */
package unnamed;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ExecutorRegistry {

    public static final ConcurrentHashMap.KeySetView activeTasks = ConcurrentHashMap.newKeySet();
    public static final ThreadPoolExecutor openExecutor = newExecutor(4, "open");
    public static final ThreadPoolExecutor commandExecutor = newExecutor(4, "command");
    public static final ThreadPoolExecutor writeExecutor = newExecutor(4, "write");
    public static final ThreadPoolExecutor readExecutor = newExecutor(128, "read");

    static {
        Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory3(29)).scheduleAtFixedRate(new CloseRegisteredTask(), 100L, 100L, TimeUnit.MILLISECONDS);
    }

    /**
     * Core and maximum are both poolSize, so a pool never grows beyond it. allowCoreThreadTimeOut
     * lets idle threads end after 30 seconds. Once all threads are busy and 128 tasks are queued,
     * AbortPolicy makes execute throw RejectedExecutionException. The "read" pool thus holds 128
     * running plus 128 queued tasks before rejecting.
     */
    public static ThreadPoolExecutor newExecutor(int poolSize, String name) {
        ThreadPoolExecutor poolExecutor = new ThreadPoolExecutor(

                poolSize, poolSize, 30L, TimeUnit.SECONDS, new ArrayBlockingQueue(128),

                new DaemonThreadFactory(1, name),

                new ThreadPoolExecutor.AbortPolicy());

        poolExecutor.allowCoreThreadTimeOut(true);
        return poolExecutor;
    }

}
