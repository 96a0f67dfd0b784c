/*
 * Keeps at most one current request. submit cancels any earlier one, wraps the task in an Options
 * handler and asks initializeRead for the CancellableTask that runs it. resultListener receives
 * TRUE when a request becomes current and FALSE when cancelCurrent tears one down.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class CancellableRequestHolder {
    public final Executor executor;
    public final Transform resultListener;
    public Options currentRequest;

    public CancellableRequestHolder(Executor executor, Transform transform) {
        this.executor = executor;
        this.resultListener = transform;
    }

    public final void cancelCurrent() {
        Options handler = this.currentRequest;
        if (handler == null) {
            return;
        }
        // The field is cleared first, so a second cancelCurrent returns at once instead of
        // cancelling the same handler twice.
        this.currentRequest = null;
        CancellableTask cancellableTask = handler.cachedState;
        if (cancellableTask != null) {
            cancellableTask.cancel(StopReason.CANCELLED, false);
        }
        // Under the handler's lock it is marked closed and its snapshot is wiped and dropped, so
        // the handler keeps no snapshot after cancellation.
        synchronized (handler) {
            handler.closed = true;
            PreparedDocument snapshot = handler.snapshot;
            if (snapshot != null) {
                snapshot.wipeData();
            }
            handler.snapshot = null;
        }
        this.resultListener.apply(Boolean.FALSE);
    }

    public final boolean submit(Task task, Transform initializeRead, Transform renderState) {
        cancelCurrent();
        Options handler = new Options(this, task, renderState);
        this.currentRequest = handler;
        CancellableTask cancellableTask;
        try {
            cancellableTask = (CancellableTask) initializeRead.apply(handler);
        } catch (RuntimeException e) {
            handler.handleEvent(new ReadAborted(ErrorCodeEnum.UNREADABLE));
            return true;
        }
        if (cancellableTask == null) {
            // initializeRead gets the handler and may have replaced currentRequest; the field is
            // cleared only if it still holds this handler.
            if (this.currentRequest == handler) {
                this.currentRequest = null;
            }
            return false;
        }
        handler.cachedState = cancellableTask;
        // TRUE is reported only if no other request took over while initializeRead ran.
        if (this.currentRequest == handler) {
            this.resultListener.apply(Boolean.TRUE);
        }
        return true;
    }
}
