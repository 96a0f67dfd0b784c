/*
 * Runs after a media load attempt and either draws the loaded media into a layout or cleans up,
 * possibly scheduling another load. If the layout is still attached and the connection holds
 * usable media, it replaces the layout's views with the rendered media. Otherwise it closes the
 * connection and looks for a retryable IOException inside the result. In every path that doesn't
 * hand off to a retry, it finishes the tracker and removes it from the session's active trackers.
 */
package unnamed;

import android.widget.LinearLayout;

import java.io.IOException;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

import org.draranex.app.DraraNexTavoloActivity;

public final class MediaCleanupTask implements Task {
    public final LinearLayout layout;
    public final ShareRequest connection;
    /**
     * Outcome of the load attempt; only its exception, if any, is read, via
     * ResultUnwrapper.exceptionOrNull.
     */
    public final Object result;
    public final ImageCallback tracker;
    public final DraraNexTavoloActivity activity;
    public final ObjectDescription description;
    public final int position;
    public final Session3 session;
    public final Task retryTask;
    public final DocumentType documentType;
    public final int mode;

    public MediaCleanupTask(LinearLayout linearLayout, ShareRequest connection, Object obj, ImageCallback imageCallback, DraraNexTavoloActivity draraNexTavoloActivity, ObjectDescription objectDescription, int i, Session3 session3, Task task, DocumentType documentType, int i2) {
        this.layout = linearLayout;
        this.connection = connection;
        this.result = obj;
        this.tracker = imageCallback;
        this.activity = draraNexTavoloActivity;
        this.description = objectDescription;
        this.position = i;
        this.session = session3;
        this.retryTask = task;
        this.documentType = documentType;
        this.mode = i2;
    }

    @Override
    public final Object invoke() {
        Unit done = Unit.INSTANCE;
        LinearLayout layout = this.layout;
        ShareRequest connection = this.connection;
        ImageCallback tracker = this.tracker;
        DraraNexTavoloActivity activity = this.activity;
        Session3 session = this.session;
        // A detached layout has nothing to draw into, so the connection and tracker are released
        // at once.
        if (!layout.isAttachedToWindow()) {
            connection.close();
            tracker.finish();
            session.activeTrackers.remove(tracker);
            return done;
        }
        MediaGuard guard = connection.guard;
        RenderedMedia media;
        // closed, ready and media are read together under the guard's monitor, so they agree with
        // any other code that synchronizes on the same guard.
        synchronized (guard) {
            if (!guard.closed && connection.ready) {
                media = connection.media;
            } else {
                media = null;
            }
        }
        // Media with neither text nor a bitmap counts as a failure and falls through to the retry
        // check.
        if (media != null && (media.text != null || media.bitmap != null)) {
            layout.removeAllViews();
            activity.renderMedia(layout, media, description, false, position, activity.getPalette().onSurface, false);
            tracker.finish();
            session.activeTrackers.remove(tracker);
            return done;
        }
        // The connection is closed before the error is inspected, so it is released whether or not
        // a retry follows.
        connection.close();
        Throwable error = ResultUnwrapper.exceptionOrNull(result);
        if (error != null) {
            // Unwrap at most 8 levels of executor wrappers looking for a retryable media failure
            for (int depth = 0; depth < 8; depth++) {
                // For example, a CompletionException wrapping an ExecutionException wrapping
                // IOException("MEDIA_TIMEOUT") is unwrapped twice and then matches at depth 2.
                if (!(error instanceof ExecutionException) && !(error instanceof CompletionException)) {
                    if (error instanceof IOException && CollectionUtil.contains(ByteArrays.asList(new String[]{"MEDIA_BUSY", "MEDIA_TIMEOUT",
                            "MEDIA_CANCELLED_OR_TIMEOUT"}), error.getMessage())) {
                        // When retry accepts the new loader, the tracker stays active and is not
                        // finished here; a refusal falls through to the break and cleanup.
                        if (tracker.retry(new SheetPreviewLoader(session, activity, tracker, retryTask, documentType, mode, layout, description, position, 0))) {
                            return done;
                        }
                    }
                    // The first error that isn't an executor wrapper ends the search, whether or
                    // not it was retryable.
                    break;
                }
                error = error.getCause();
                if (error == null) {
                    break;
                }
            }
        }
        tracker.finish();
        session.activeTrackers.remove(tracker);
        return done;
    }
}
