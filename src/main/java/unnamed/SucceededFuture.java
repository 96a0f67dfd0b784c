/*
 * A future that is complete from construction: isDone is true, cancel fails, and await returns at
 * once unless the thread is interrupted. Listeners are never stored. addListener notifies each one
 * right away, either inline or through the executor.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public abstract class SucceededFuture extends AbstractPendingResult {
    public final EventExecutorRef executor;

    public SucceededFuture(EventExecutorRef executor) {
        this.executor = executor;
    }

    public EventExecutorRef getExecutor() {
        return this.executor;
    }

    @Override
    public ResultFuture addListener(CompletionListener listener) {
        EventExecutorRef executor = getExecutor();
        Tag tag = Sink.TAG;
        // The executor must be non-null and is used as a LoopThreadCheck.
        Checks2.checkNotNull(executor, "eventExecutor");
        LoopThreadCheck loop = (LoopThreadCheck) executor;
        if (loop.isOnLoopThread()) {
            ThreadState stack = ThreadState.current();
            int depth = stack.listenerDepth;
            // Inline notification is limited to Sink.MAX_LISTENER_DEPTH nested calls per thread,
            // so listeners that add listeners cannot recurse without bound. The finally block
            // restores the depth even if notifying throws.
            if (depth < Sink.MAX_LISTENER_DEPTH) {
                stack.listenerDepth = depth + 1;
                try {
                    Sink.notifyListener(this, listener);
                    return this;
                } finally {
                    stack.listenerDepth = depth;
                }
            }
        }
        // Off the loop thread, or past the depth limit, the notification is queued on the
        // executor.
        Runnable task = new ActionRunnable(19, this, listener);
        try {
            loop.execute(task);
            return this;
        } catch (Throwable cause) {
            // If submission fails, the error is logged and the listener is never notified.
            Sink.failureLogger.error("Failed to submit a listener notification task. Event loop shut down?", cause);
            return this;
        }
    }

    @Override
    public final boolean await(long timeout, TimeUnit unit) throws InterruptedException {
        // Thread.interrupted clears the interrupt flag before the exception is thrown.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        return true;
    }

    @Override
    public ResultFuture removeListener(CompletionListener listener) {
        return this;
    }

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public final boolean isCancelled() {
        return false;
    }

    @Override
    public final boolean isDone() {
        return true;
    }

    @Override
    public ResultFuture await() throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        return this;
    }
}
