/*
 * Holds an executor, a listener, and start and stop hooks, together with a stopped flag and a
 * started flag that is initially false.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

final public class SerialDispatcher{
    public static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new NamedThreadFactory(6)); // single worker shared by every instance

    /**
     * Because the field is volatile, a write from one thread is seen by others without locking.
     */
    public volatile boolean stopped;
    public final Executor executor;
    public final SwitchTask3 listener;
    public final LifecycleHook onStart;
    public final LifecycleHook onStop;
    public final AtomicBoolean started;

    /**
     * onError is accepted but not kept.
     */
    public SerialDispatcher(Executor executor, SwitchTask3 listener, LifecycleHook onStart, LifecycleHook onStop, LifecycleHook onError){
        super();
        this.executor = executor; this.listener = listener; this.onStart = onStart; this.onStop = onStop;
        this.started = new AtomicBoolean(false);
    }
}
