package unnamed;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * An event loop: one daemon thread runs its tasks in order, now or after a delay.
 * terminationHooks (also drainRenderer) completes once the loop has terminated. The four-argument
 * form is a control step queued on a client's executor: it runs its work, then its completion.
 */
public class SerialExecutor extends AbstractExecutorService implements ExecutorHandle, Runnable, ThreadFactory {
    public final Renderer terminationHooks;
    public final Renderer drainRenderer;
    private final ScheduledThreadPoolExecutor loop;
    private volatile Thread thread;

    public final ClientContext context;
    public final Thunk work;
    public final Thunk done;
    public final int kind;
    private final ThreadFactory threadFactory;
    private final String threadName;

    /** A loop whose one thread is a daemon named name. */
    public SerialExecutor(String name) {
        this(null, name);
    }

    /** A loop whose one thread comes from threadFactory. */
    public SerialExecutor(ThreadFactory threadFactory) {
        this(threadFactory, null);
    }

    private SerialExecutor(ThreadFactory threadFactory, String threadName) {
        this.threadFactory = threadFactory;
        this.threadName = threadName;
        Renderer terminated = new Renderer();
        this.terminationHooks = terminated;
        this.drainRenderer = terminated;
        this.loop = new Loop(this, terminated);
        this.loop.setRemoveOnCancelPolicy(true);
        this.context = null;
        this.work = null;
        this.done = null;
        this.kind = -1;
    }

    public SerialExecutor(ClientContext context, Thunk work, Thunk done, int kind) {
        this.threadFactory = null;
        this.threadName = null;
        this.terminationHooks = null;
        this.drainRenderer = null;
        this.loop = null;
        this.context = context;
        this.work = work;
        this.done = done;
        this.kind = kind;
    }

    /** The control step: the work, then the completion, which runs even when the work fails. */
    @Override
    public void run() {
        try {
            work.invoke();
        } finally {
            done.invoke();
        }
    }

    @Override
    public boolean matches(Thread t) {
        return t != null && t == thread;
    }

    public final boolean isInEventLoop() {
        return matches(Thread.currentThread());
    }

    @Override
    public void execute(Runnable command) {
        loop.execute(command);
    }

    @Override
    public ScheduledTask schedule(Runnable command, long delay, TimeUnit unit) {
        return new ScheduledTask(loop.schedule(command, delay, unit));
    }

    @Override
    public <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit unit) {
        return loop.schedule(callable, delay, unit);
    }

    @Override
    public ScheduledTask scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
        return new ScheduledTask(loop.scheduleAtFixedRate(command, initialDelay, period, unit));
    }

    @Override
    public ScheduledTask scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
        return new ScheduledTask(loop.scheduleWithFixedDelay(command, initialDelay, delay, unit));
    }

    @Override
    public void shutdown() {
        loop.shutdown();
    }

    @Override
    public List<Runnable> shutdownNow() {
        return loop.shutdownNow();
    }

    @Override
    public boolean isShutdown() {
        return loop.isShutdown();
    }

    @Override
    public boolean isTerminated() {
        return loop.isTerminated();
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return loop.awaitTermination(timeout, unit);
    }

    @Override
    public ResultFuture getFuture() {
        return terminationHooks;
    }

    public boolean isShuttingDown() {
        return loop.isShutdown();
    }

    @Override
    public boolean isActive() {
        return !loop.isShutdown();
    }

    /** Shuts the loop down after the tasks already queued; the result completes on termination. */
    @Override
    public ResultFuture scheduleRange(long quietPeriod, long timeout) {
        loop.shutdown();
        return terminationHooks;
    }

    /** A loop is a group of one: iterating it gives the loop itself. */
    @Override
    public Iterator iterator() {
        return Collections.singleton(this).iterator();
    }

    /** The loop's one thread, kept as the thread the loop runs on. */
    @Override
    public Thread newThread(Runnable runnable) {
        Thread t = threadFactory != null ? threadFactory.newThread(runnable) : HashUtil.newDaemonThread(runnable, threadName, true);
        this.thread = t;
        return t;
    }

    /** The scheduler under a loop: once it has terminated, the loop's termination hooks complete. */
    public static final class Loop extends ScheduledThreadPoolExecutor {
        public final Renderer terminated;

        public Loop(ThreadFactory threads, Renderer terminated) {
            super(1, threads);
            this.terminated = terminated;
        }

        @Override
        protected void terminated() {
            super.terminated();
            terminated.trySuccess();
        }
    }
}
