/*
 * Runs one of three background jobs chosen by taskKind, each reading the six argument slots as
 * different types. Kind 0 loads a photo from a Uri, decodes a thumbnail, stores bytes and bitmap
 * in the sink and posts a MediaImportTask with a success flag. Kind 1 opens a table inside the
 * controller's tracer timing and posts TableOpenedPost with the rendered document or null. Any
 * other kind runs a Thunk for a RelayConnection and completes its future only if the connection is
 * still open and the deadline has not passed; otherwise the connection is closed and the future
 * fails.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.Serializable;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.draranex.app.DraraNexTavoloActivity;

/**
 * Runnable whose work is selected by {@code taskKind}; the meaning of the argument slots depends on the kind.
 */
public final class BackgroundTask implements Runnable {
    /**
     * Untyped argument slots; run() casts them according to taskKind, so a slot of the wrong type
     * throws ClassCastException on the worker thread.
     */
    public final Object arg0;
    public final Object arg1;
    /**
     * Kind 0 only forwards it to MediaImportTask, kind 1 uses it as the request id, and other
     * kinds compare it against System.nanoTime() as a deadline.
     */
    public final long deadline;
    public final Object arg2;
    public final Object arg3;
    public final Object arg4;
    public final Object arg5;
    public final int taskKind;

    /**
     * Builds a kind 0 photo-import task with the slots in the same order that run() casts them
     * back.
     */
    public BackgroundTask(DraraNexTavoloActivity activity, ImageSlot2 buffer, Context context, Uri uri, long deadline, MediaImportTarget token, ScanRequest callback) {
        this.taskKind = 0;
        this.arg0 = activity;
        this.arg1 = buffer;
        this.arg2 = context;
        this.arg3 = uri;
        this.deadline = deadline;
        this.arg4 = token;
        this.arg5 = callback;
    }

    /**
     * General constructor; the caller must pass slot types that match the cases of run() for the
     * given taskKind.
     */
    public BackgroundTask(Object arg0, Object arg1, long deadline, Object arg2, Serializable arg3, Object arg4, Serializable arg5, int taskKind) {
        this.taskKind = taskKind;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.deadline = deadline;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg5 = arg5;
    }

    @Override
    public final void run() {
        int kind = this.taskKind;
        Object sixth = this.arg5;
        Object fifth = this.arg4;
        Object fourth = this.arg3;
        Object third = this.arg2;
        Object second = this.arg1;
        Object first = this.arg0;
        byte[] bytes = null;
        switch (kind) {
            case 0:
                DraraNexTavoloActivity draraNexTavoloActivity = (DraraNexTavoloActivity) first;
                ImageSlot2 outputSink = (ImageSlot2) second;
                Context context = (Context) third;
                Uri uri = (Uri) fourth;
                MediaImportTarget cancelToken = (MediaImportTarget) fifth;
                ScanRequest taskCallback = (ScanRequest) sixth;
                int defaultZero = DraraNexTavoloActivity.DEFAULT_ZERO;
                Object outcome;
                Bitmap bitmap = null;
                try {
                    BitmapUtils imageUtils = BitmapUtils.instance;
                    DocumentType mediaKind = DocumentType.PHOTO;
                    bytes = BitmapUtils.loadFromUri(context, uri, mediaKind);
                    bitmap = BitmapUtils.decodeThumbnail(context, mediaKind, bytes, 960);
                    // A null bitmap is turned into an exception so it takes the same cleanup path
                    // as a failed load.
                    if (bitmap == null) {
                        throw new IllegalStateException("Required value was null.");
                    }
                    outcome = Unit.INSTANCE;
                } catch (Throwable e) {
                    outcome = new FailedResult(e);
                }
                boolean succeeded = !(outcome instanceof FailedResult);
                // On failure the loaded bytes are zeroed and any decoded bitmap recycled, and the
                // sink receives nothing.
                if (!succeeded) {
                    if (bytes != null) {
                        Arrays.fill(bytes, 0, bytes.length, (byte) 0);
                    }
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                } else if (bytes == null || bitmap == null) {
                    // If this guard trips, run() returns without posting, so the activity hears
                    // nothing about this import.
                    Checks.fail("Required value was null.");
                    return;
                } else {
                    outputSink.put(bytes, bitmap);
                }
                // Posted after both the success and the failure branch, with succeeded telling the
                // main thread which one happened.
                draraNexTavoloActivity.mainHandler.post(new MediaImportTask(draraNexTavoloActivity, this.deadline, cancelToken, outputSink, succeeded, taskCallback));
                return;
            case 1:
                TableController tableController = (TableController) first;
                EventToken snapshotter = (EventToken) second;
                long requestId = this.deadline;
                LiveTableHandle tableHandle = (LiveTableHandle) third;
                String title = (String) fourth;
                AtomicReference renderRef = (AtomicReference) fifth;
                String currentKey = (String) sixth;
                TimingRecorder.recordSample(tableController.tracer, TableEvent.TABLE_VISUAL_QUEUE, snapshotter, null, null, null, null, null, null, 252);
                Object opened;
                try {
                    // The open runs inside tracer.measure under TABLE_VISUAL_OPEN; anything it
                    // throws is captured as a FailedResult instead of escaping the worker.
                    opened = (SecureBuffer) tableController.tracer.measure(TableEvent.TABLE_VISUAL_OPEN, new DeferredAction3(requestId, tableController, tableHandle, title, renderRef, currentKey));
                } catch (Throwable e) {
                    opened = new FailedResult(e);
                }
                Throwable openError = ResultUnwrapper.exceptionOrNull(opened);
                // An open error is logged with the "open:own:" prefix and replaced by null, so
                // TableOpenedPost receives a null document rather than the failure.
                if (openError != null) {
                    Diagnostics.instance.write("open:own:" + Diagnostics.describeError(openError));
                    opened = null;
                }
                SecureBuffer renderedDocument = (SecureBuffer) opened;
                tableController.mainHandler.post(new TableOpenedPost(tableController, title, renderRef, requestId, renderedDocument));
                return;
            default:
                RelayConnection timeoutGuard2 = (RelayConnection) first;
                CompletableFuture future = (CompletableFuture) second;
                Thunk operation = (Thunk) third;
                AtomicBoolean finished = (AtomicBoolean) fourth;
                Thunk wipe = (Thunk) fifth;
                AtomicBoolean interrupted = (AtomicBoolean) sixth;
                try {
                    AtomicBoolean closedFlag = timeoutGuard2.closed;
                    // Checked before running the operation: a closed connection or an already
                    // finished future fails as CLOSED without invoking the Thunk.
                    if (closedFlag.get() || future.isDone()) {
                        Errors.failWith(ConnectionErrorCode.CLOSED);
                        throw null;
                    }
                    long deadlineNanos = this.deadline;
                    long nanoTime = System.nanoTime();
                    // Comparing the difference rather than the raw values stays correct if
                    // nanoTime wraps; for example deadline 1000 and now 1200 give 200, which is
                    // not negative, so the task times out.
                    if (nanoTime - deadlineNanos >= 0L) {
                        Errors.failWith(ConnectionErrorCode.TIMEOUT);
                        throw null;
                    }
                    Object value = operation.invoke();
                    // Rechecked after the operation because it may have run past the deadline or
                    // seen the connection close meanwhile.
                    if (!closedFlag.get() && System.nanoTime() - deadlineNanos < 0L) {
                        RelayConnection.onTaskDone(finished, wipe, interrupted);
                        // complete returns false when the future was already finished elsewhere; a
                        // byte[] result that nobody will read is then zeroed.
                        if (!future.complete(value) && (value instanceof byte[])) {
                            byte[] valueBytes = (byte[]) value;
                            Arrays.fill(valueBytes, 0, valueBytes.length, (byte) 0);
                        }
                        return;
                    }
                    // A late or closed result is zeroed if it is a byte[], then reported as
                    // TIMEOUT while the connection is still open, otherwise as CLOSED.
                    if (value instanceof byte[]) {
                        byte[] valueBytes = (byte[]) value;
                        Arrays.fill(valueBytes, 0, valueBytes.length, (byte) 0);
                    }
                    Errors.failWith(!closedFlag.get() ? ConnectionErrorCode.TIMEOUT : ConnectionErrorCode.CLOSED);
                    throw null;
                } catch (Exception e) {
                    // Every exception, including the ones raised by the checks above, is mapped to
                    // a protocol error; the future leaves the pending set, the connection is
                    // closed, the finish callback runs and the future fails.
                    ClosedException protocolError = ErrorMapper.toProtocolError(e);
                    timeoutGuard2.pending.remove(future);
                    timeoutGuard2.close();
                    RelayConnection.onTaskDone(finished, wipe, interrupted);
                    future.completeExceptionally(protocolError);
                    return;
                }
        }
    }
}
