package unnamed;

/** Base of the worker threads (WorkerThread): a thread that holds its thread-local store in a field, so variables are found without a ThreadLocal lookup. */
public class FastLocalThread extends Thread {
    public static final LoggerView T = LoggerViews.a(FastLocalThread.class.getName());
    public ThreadLocalStore S;

    public FastLocalThread(ThreadGroup group, Runnable target, String name) {
        super(group, target, name);
    }
}
