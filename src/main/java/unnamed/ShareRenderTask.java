/*
 * Renders a share preview: it loads document bytes through loader, turns them into text or a
 * thumbnail according to kind, and wipes the bytes. A successful RenderedMedia is handed to the
 * waiting request or queued, and a MediaCleanupTask carrying the raw result is always scheduled on
 * the presenter.
 */
package unnamed;

import android.graphics.Bitmap;
import android.widget.LinearLayout;

import java.nio.charset.Charset;
import java.util.List;

import org.draranex.app.DraraNexTavoloActivity;

public final class ShareRenderTask implements Runnable {
    public final DraraNexTavoloActivity activity;
    public final Session3 presenter;
    public final Task loader;
    public final DocumentType kind;
    public final int pageIndex;
    public final ShareRequest request;
    public final LinearLayout layout;
    public final ImageCallback callback;
    public final ObjectDescription qrCache;
    public final int mode;

    public ShareRenderTask(DraraNexTavoloActivity activity, Session3 presenter, Task loader, DocumentType kind,
            int pageIndex, ShareRequest request, LinearLayout layout, ImageCallback callback, ObjectDescription qrCache,
            int mode) {
        this.activity = activity;
        this.presenter = presenter;
        this.loader = loader;
        this.kind = kind;
        this.pageIndex = pageIndex;
        this.request = request;
        this.layout = layout;
        this.callback = callback;
        this.qrCache = qrCache;
        this.mode = mode;
    }

    @Override
    public final void run() {
        Object result;
        try {
            // Checked both before and after the load, so a presenter that became inactive while
            // loading yields a Failure instead of a preview.
            if (!presenter.isActive()) {
                throw new IllegalStateException("Check failed.");
            }
            byte[] bytes = (byte[]) loader.get();
            try {
                if (!presenter.isActive()) {
                    throw new IllegalStateException("Check failed.");
                }
                // Ordinal 0 gives text, 2 gives no preview (a null result), and 1 or 3 give a
                // thumbnail.
                int ordinal = kind.ordinal();
                if (ordinal == 0) {
                    Charset charset = java.nio.charset.StandardCharsets.UTF_8;
                    String text = new String(bytes, charset);
                    // Clipped by code points rather than chars, so a surrogate pair is never
                    // split: 300 code points keep the first 240, while 100 are kept whole.
                    String clipped = text.substring(0,
                            text.offsetByCodePoints(0, Math.min(240, text.codePointCount(0, text.length()))));
                    result = new RenderedMedia(clipped, null, 0, null, null, 30);
                } else if (ordinal == 2) {
                    result = null;
                } else if (ordinal == 1 || ordinal == 3) {
                    String note;
                    if (kind == DocumentType.PAGES) {
                        BitReader pageInfo = PngCodec.parseImage(false, bytes);
                        Number shown = ((List) pageInfo.data).size();
                        Number total = pageInfo.byteIndex;
                        int shownCount = shown.intValue();
                        int totalCount = total.intValue();
                        // Allowed range: 1 to 12 pages shown, no more than the total, and a total
                        // below 1000.
                        if (1 > shownCount || shownCount >= 13 || shownCount > totalCount || totalCount >= 1000) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        // Example: 3 of 10 gives "3 pagine di 10", 1 of 5 gives "1 pagina di 5",
                        // and showing every page gives no note.
                        note = shownCount == totalCount ? null
                                : shownCount + " " + (shownCount == 1 ? "pagina" : "pagine") + " di " + totalCount;
                    } else {
                        note = null;
                    }
                    Bitmap bitmap = BitmapUtils.decodeThumbnail(activity, kind, bytes, pageIndex);
                    result = new RenderedMedia(null, bitmap, 0, null, note, 13);
                } else {
                    throw new kotlin.NoWhenBranchMatchedException();
                }
            } finally {
                // Wiped whether rendering succeeds or throws.
                ByteArrays.wipe(bytes);
            }
        } catch (Throwable e) {
            result = new Failure(e);
        }
        // Failures and the no-preview case hand nothing to the request.
        RenderedMedia media = (RenderedMedia) (result instanceof Failure ? null : result);
        if (media != null) {
            // Hand the media to the waiting request, or queue it when the request cannot take it.
            MediaGuard guard = request.guard;
            synchronized (guard) {
                // Only a request that is still open, awaiting and empty takes the media directly;
                // otherwise the media goes to the guard's queue.
                if (!guard.closed && request.awaiting && request.media == null) {
                    request.media = media;
                } else {
                    ((MediaQueue) guard.queue).offer(media);
                }
            }
        }
        // Scheduled in every case, with a Failure, null or the media, so the cleanup step sees the
        // outcome.
        presenter.schedule(0L, new MediaCleanupTask(layout, request, result, callback, activity, qrCache, mode,
                presenter, loader, kind, pageIndex));
    }
}
