package unnamed;

import java.util.concurrent.ThreadFactory;

/**
 * Makes the daemon threads of a bounded pool. Each thread first runs the start hook, then its task.
 */
public class LimitedThreadFactory implements ThreadFactory {
    public final int index;
    public final Supplier onStart;

    public LimitedThreadFactory(int index, Supplier onStart) {
        this.index = index;
        this.onStart = onStart;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return HashUtil.newDaemonThread(new ActionRunnable(20, onStart, runnable), "draranex-limited-" + index, true);
    }
}
