/*
 * Thread factory that wraps each task in a Worker bound to the given executor before the priority
 * factory creates the thread; a null task fails the "command" null check.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory2 implements ThreadFactory {
    public final PriorityThreadFactory delegate;
    public final EventExecutor namer;

    public NamedThreadFactory2(PriorityThreadFactory priorityThreadFactory, EventExecutor eventExecutor) {
        this.delegate = priorityThreadFactory;
        this.namer = eventExecutor;
    }

    @Override
    public final Thread newThread(Runnable target) {
        NullChecks.checkNotNull(target, "command");
        Worker runnable = new Worker(10, this.namer, target, false);
        return this.delegate.newThread(runnable);
    }
}
