/*
 * Loads a PDF from a content URI on background threads and turns its pages into bytes.
 * openContentUri runs a load task on a lazily created executor and arms a two-minute timer on its
 * scheduler. renderPdfPages serves an in-memory buffer to PdfRenderer through a proxy file
 * descriptor whose callbacks run on a dedicated handler thread. It then passes the page count and
 * a per-page function to the codec.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;

import java.io.IOException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class PdfDocumentLoader
{
    /**
     * Created on first getValue; supplies the scheduler and executor that openContentUri uses.
     */
    public static final SafeLazy executorPool;

    /**
     * Lazily created thread whose looper runs the proxy descriptor callbacks, off the caller's
     * thread.
     */
    public static final SafeLazy pdfThread;

    static {
        executorPool = new SafeLazy(new MonotonicClock2(13));
        pdfThread = new SafeLazy(new MonotonicClock2(14));
    }

    public static byte[] renderPdfPages(final StorageManager storageManager, final byte[] buffer, final MultiModeCodec multiModeCodec, final NotificationPoller notificationPoller) throws IOException {
        // 268435456 is ParcelFileDescriptor.MODE_READ_ONLY; the buffer is served by
        // ByteArrayProxyCallback, which also receives the poller.
        final ParcelFileDescriptor parcelFileDescriptor = storageManager.openProxyFileDescriptor(268435456, new ByteArrayProxyCallback(buffer, notificationPoller), new Handler(((HandlerThread)PdfDocumentLoader.pdfThread.getValue()).getLooper()));
        final byte[] pages;
        try {
            final PdfRenderer pdfRenderer = new PdfRenderer(parcelFileDescriptor);
            try {
                // Cancellation is checked once the renderer has opened and before any page is
                // encoded.
                notificationPoller.checkCancelled();
                pages = multiModeCodec.encodeFrames(pdfRenderer.getPageCount(), new MultiActionFunction(pdfRenderer, notificationPoller, 1));
            }
            catch (final Throwable t) {
                Objects2.closeSuppressed(pdfRenderer, t);
                throw t;
            }
            // The renderer is closed before the descriptor it reads from; on failure each close
            // gets the thrown error attached, and the error is rethrown.
            Objects2.closeSuppressed(pdfRenderer, null);
        }
        catch (final Throwable t) {
            Objects2.closeWith(parcelFileDescriptor, t);
            throw t;
        }
        Objects2.closeWith(parcelFileDescriptor, null);
        return pages;
    }

    public static CancellableTask openContentUri(final Context context, final Uri uri, final Options readResultHandler) {
        context.getClass();
        uri.getClass();
        // Only content URIs are accepted; any other scheme is reported as a failed requirement and
        // null is returned.
        if (Objects2.equalsOrNull(uri.getScheme(), "content")) {
            final ContentResolver contentResolver = context.getContentResolver();
            final StorageManager storageManager = context.getSystemService(StorageManager.class);
            final TaskContext executorPair = (TaskContext)PdfDocumentLoader.executorPool.getValue();
            final CallbackDispatcher callbackDispatcher = new CallbackDispatcher(5, contentResolver, storageManager, uri, false);
            executorPair.getClass();
            final CancellableTask cancellableTask = new CancellableTask(executorPair, readResultHandler);
            // The load runs as a FutureTask, stored in the task's timeoutTask field before it is
            // submitted.
            final FutureTask timeoutTask = cancellableTask.timeoutTask = new FutureTask<>(new LoadTask(cancellableTask, callbackDispatcher, 0));
            final ScheduledFuture timeoutFuture;
            try {
                // The 120000 ms (two-minute) timer is armed before the load is submitted; if the
                // scheduler refuses it, nothing has run and null is returned.
                timeoutFuture = executorPair.scheduler.schedule(new ActionRunnable(11, cancellableTask), 120000L, TimeUnit.MILLISECONDS);
            }
            catch (final RejectedExecutionException ex) {
                return null;
            }
            cancellableTask.timeoutFuture = timeoutFuture;
            try {
                executorPair.executor.execute(timeoutTask);
                return cancellableTask;
            }
            catch (final RejectedExecutionException ex) {
                // If the executor refuses the load, the timer already armed is cancelled without
                // interrupting, and null signals that nothing was started.
                final Future pendingFuture = cancellableTask.timeoutFuture;
                if (pendingFuture != null) {
                    pendingFuture.cancel(false);
                }
                return null;
            }
        }
        ErrorReporter.report("Failed requirement.");
        return null;
    }
}
