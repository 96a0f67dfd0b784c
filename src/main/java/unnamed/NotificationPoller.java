/*
 * A thin front end over one cancellable task. It checks for cancellation, queues callbacks, and
 * schedules a dispatch pass on the task's executor unless the task has finished.
 */
package unnamed;

public final class NotificationPoller {
    public final CancellableTask queue;

    public NotificationPoller(CancellableTask cancellableTask) {
        this.queue = cancellableTask;
    }

    public final void checkCancelled() {
        this.queue.throwIfCancelled();
    }

    public final void register(Task callable) {
        CancellableTask cancellableTask = this.queue;
        // The callback is added before cancelReason is checked. A callback registered after
        // cancellation is therefore flushed at once instead of sitting in the queue.
        cancellableTask.pending.add(callable);
        if (cancellableTask.cancelReason.get() != null) {
            cancellableTask.flushPending();
        }
    }

    public final void poll() {
        CancellableTask cancellableTask = this.queue;
        // Once the task has finished, no further dispatch pass is scheduled.
        if (cancellableTask.finished.get()) {
            return;
        }
        try {
            Options handler = cancellableTask.listener;
            CancellableRequestHolder dispatcher = handler.dispatcher;
            dispatcher.executor.execute(new DispatchTask2(dispatcher, handler, null, 17));
        }
        catch (Throwable throwable) {
            // scheduling is best effort; failures are ignored
        }
    }
}
