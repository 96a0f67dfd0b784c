/*
 * Packages several kinds of deferred work as one Callable so that an executor can run them. Case 0
 * and the default case follow a shared pattern. The work sits between cancellation checks on an
 * object that holds an AtomicReference, and whether that reference is set decides if the outcome
 * is kept or released.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Dispatches on kind. 0 reads a document for a CancellableTask, 2 and 3 return what the Task
 * first yields (through get and invoke), 4 runs the work first (an Action2, a Transform given
 * second, or a Task) and wraps what it returns in a Success, and any other value runs a Transform under a
 * MediaCancelGuard.
 */
public final class LoadTask implements Callable {
    public final int kind;
    public final Object first;
    public final Object second;

    public LoadTask(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object call() {
        // Kind 1 has no case of its own and runs the default branch.
        switch (this.kind) {
            case 0:
                CancellableTask cancellableTask = (CancellableTask) this.first;
                CallbackDispatcher callbackDispatcher = (CallbackDispatcher) this.second;
                AtomicReference cancelReason = cancellableTask.cancelReason;
                CopyOnWriteArrayList pending = cancellableTask.pending;
                try {
                    // Stops before any read is attempted if the task is already cancelled.
                    cancellableTask.throwIfCancelled();
                    PreparedChunk readDocument = callbackDispatcher.readDocument(new NotificationPoller(cancellableTask));
                    // The read chunk is cleared when a cancel reason appeared during the read or
                    // when finish does not take it.
                    if (cancelReason.get() != null || !cancellableTask.finish(readDocument, false)) {
                        readDocument.clear();
                    }
                } catch (Throwable th) {
                    try {
                        if (cancelReason.get() == null) {
                            // Maps the failure to a code. An ErrorCodeException keeps its own
                            // code, OutOfMemoryError becomes TOO_LARGE and anything else becomes
                            // UNREADABLE. The error is then swallowed, and call returns
                            // UnitType.a.
                            cancellableTask.finish(new ReadAborted(th instanceof ErrorCodeException ? ((ErrorCodeException) th).code : th instanceof OutOfMemoryError ? ErrorCodeEnum.TOO_LARGE : ErrorCodeEnum.UNREADABLE), false);
                        }
                    } catch (Throwable th2) {
                        // pending is cleared on every exit, including when finish itself throws.
                        pending.clear();
                        throw th2;
                    }
                }
                pending.clear();
                return UnitType.a;
            case 2:
                return ((Task) this.first).get();
            case 3:
                return ((Task) this.first).invoke();
            case 4: {
                Object work = this.first;
                // Action2 is tested before Transform, so an object that implements both runs as
                // Action2. second is the argument for either one.
                if (work instanceof Action2) return new Success(((Action2) work).invoke(this.second));
                if (work instanceof Transform) return new Success(((Transform) work).invoke(this.second));
                return new Success(((Task) work).invoke());
            }
            default:
                MediaCancelGuard mediaCancelGuard = (MediaCancelGuard) this.first;
                AtomicReference atomicReference = mediaCancelGuard.activeToken;
                Transform transform = (Transform) this.second;
                Object obj;
                try {
                    mediaCancelGuard.checkNotCancelled();
                    obj = transform.apply(mediaCancelGuard);
                    // If the second check throws, the stored result is taken back with
                    // getAndSet(null). When it is still present, it is passed to owner before the
                    // exception is rethrown.
                    atomicReference.set(obj);
                    try {
                        mediaCancelGuard.checkNotCancelled();
                        return obj;
                    } catch (Exception exception) {
                        obj = atomicReference.getAndSet(null);
                        if (obj != null) {
                            Transform transactionRefundPool = mediaCancelGuard.owner;
                            transactionRefundPool.invoke(obj);
                        }
                        throw exception;
                    }
                } finally {
                    // Streams are closed on success, on cancellation and on failure alike.
                    mediaCancelGuard.closeStreams();
                }
        }
    }
}
