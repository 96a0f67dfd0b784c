/*
 * Decodes a SecureBuffer's content off the main thread and posts the result to the activity's main
 * handler. It first compares its request id with the activity's requestCounter; a stale task
 * clears the image slot and posts ActivityPostTask instead. Otherwise it copies the bytes, turns
 * them into RenderedMedia by MIME tag, wipes the copy, stores the image in the slot and posts
 * TablePageRenderer with the result or FailedResult together with the layout fields it was given.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.LinearLayout;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

import org.draranex.app.DraraNexTavoloActivity;

/** Runnable worker: decodes a document's content and posts the result to the activity's handler. */
public final class PageLoadTask implements Runnable {
    public final DraraNexTavoloActivity activity;
    /**
     * Compared with activity.requestCounter when run; a different counter value means a newer
     * request has replaced this one.
     */
    public final long requestId;
    public final ImageSlot callback;
    public final SecureBuffer document;
    public final boolean scaleToFit;
    public final int thumbnailSize;
    public final boolean pageMode;
    public final int pageCount;
    public final boolean fullPage;
    public final String title;
    public final LinearLayout container;
    public final RegexPattern listener;
    public final boolean flagEnabled;
    public final ImageCallback pageOptions;
    public final ObjectDescription pageRenderer;
    public final int pageIndex;

    public PageLoadTask(
        DraraNexTavoloActivity activity,
        long requestId,
        ImageSlot callback,
        SecureBuffer document,
        boolean scaleToFit,
        int thumbnailSize,
        boolean pageMode,
        int pageCount,
        boolean fullPage,
        String title,
        LinearLayout container,
        RegexPattern listener,
        boolean flagEnabled,
        ImageCallback pageOptions,
        ObjectDescription pageRenderer,
        int pageIndex
    ) {
        this.activity = activity;
        this.requestId = requestId;
        this.callback = callback;
        this.document = document;
        this.scaleToFit = scaleToFit;
        this.thumbnailSize = thumbnailSize;
        this.pageMode = pageMode;
        this.pageCount = pageCount;
        this.fullPage = fullPage;
        this.title = title;
        this.container = container;
        this.listener = listener;
        this.flagEnabled = flagEnabled;
        this.pageOptions = pageOptions;
        this.pageRenderer = pageRenderer;
        this.pageIndex = pageIndex;
    }

    @Override
    public void run() {
        SecureBuffer document = this.document;
        boolean pm = pageMode;
        int pc = pageCount;
        boolean fp = fullPage;
        int px = thumbnailSize;
        boolean fit = scaleToFit;
        AtomicLong requestTracker = activity.requestCounter;
        Handler main = activity.mainHandler;
        long capturedRequestId = requestId;
        ImageSlot taskCallback = callback;

        // Stale request: the slot is emptied and no decoding happens.
        if (requestTracker.get() != capturedRequestId) {
            taskCallback.replaceImage(null);
            main.post(new ActivityPostTask(activity, taskCallback, 10));
            return;
        }

        Object pageResult;
        try {
            // Only this copy is wiped in the finally block; the SecureBuffer itself is left as it
            // was.
            byte[] bytes = document.copyData();
            RenderedMedia content;
            try {
                String mimeType = document.tag;
                int maxSize = 960;
                if (fit) {
                    // With fit, px 20 becomes max(20, 38) = 38, which is converted to pixels,
                    // tripled and clamped into 240 to 960; without fit the limit stays 960.
                    maxSize = Clamp.clamp(activity.dpToPx(Math.max(px, 38)) * 3, 240, 960);
                }
                if (mimeType.equals("text/plain")) {
                    Charset charset = CharsetConstants.UTF_8;
                    String text = new String(bytes, charset);
                    content = new RenderedMedia(text, null, 0, null, null, 30);
                } else if (mimeType.equals("application/pdf")) {
                    // PDF content produces a null result, which counts as success rather than as a
                    // FailedResult.
                    content = null;
                } else if (mimeType.equals("x-dp/pages")) {
                    content = activity.renderMedia(document, bytes, pm, maxSize, pc, fp);
                } else {
                    BitmapUtils imageUtils = BitmapUtils.instance;
                    Bitmap bitmap = BitmapUtils.decodeThumbnail(activity, DocumentType.PHOTO, bytes, maxSize);
                    content = new RenderedMedia(null, bitmap, 0, null, null, 29);
                }
            } finally {
                // Wipe the raw bytes whether or not decoding succeeded.
                Arrays.fill(bytes, 0, bytes.length, (byte) 0);
            }
            pageResult = content;
        } catch (Throwable e) {
            pageResult = new FailedResult(e);
        }
        // The slot gets null on failure, while the renderer below still receives the FailedResult
        // so it can tell failure from empty content.
        taskCallback.replaceImage((RenderedMedia) (pageResult instanceof FailedResult ? null : pageResult));

        String title = this.title;
        LinearLayout container = this.container;
        RegexPattern slot = this.listener;
        boolean enabled = this.flagEnabled;
        ImageCallback options = this.pageOptions;
        ObjectDescription cardKey = this.pageRenderer;
        int index = this.pageIndex;
        main.post(new TablePageRenderer(activity, taskCallback, fit, title, capturedRequestId, container, document, slot, pm, enabled, pageResult, options, cardKey, px, index, fp, pc));
    }
}
