/*
 * Loads one document thumbnail off the UI thread and hands the outcome back to the screen. run
 * drops the job if the activity's navToken has changed, then fetches the thumbnail bytes through
 * the application's deferred task. For page documents it builds a badge from the decoded page list
 * and page total. It decodes a bitmap, pairs it with the badge, and posts either that pair or a
 * Failure holding any error to the UI thread through ActionRunnable. deliver then shows the bitmap
 * or recycles it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.draranex.app.DraraNexActivity;
import org.draranex.app.DraraNexApplication;

public final class PageThumbnailTask implements Runnable {
    public final ImageSource2 source;
    public final DraraNexActivity activity;
    public final DraraNexApplication application;
    public final int token;
    public final ImageCallback callback;
    public final ImageView view;
    public final Transform listener;

    @Override
    public final void run() {
        DraraNexActivity activity = this.activity;

        int token = this.token;
        ImageCallback callback = this.callback;
        DraraNexApplication app = this.application;

        // The screen has moved on since this job was scheduled, so nothing is posted, and the
        // later activeLoads removal and callback.finish do not happen for this job.
        if (token != activity.navToken) {
            return;
        }

        ImageSource2 source = this.source;

        Serializable result;

        try {
            // Blocks this worker thread until the deferred task yields the raw bytes; a failure
            // here is caught below and becomes a Failure.
            byte[] thumb = (byte[]) app.submitTaskDeferred(new BitmapRequest(token, 2, source, activity)).get();

            try {
                String badge = null;
                if (source.kind == DocumentType.PAGES) {
                    AtomicLong counter = PngCodec.inflateCount;
                    BitReader decoded = PngCodec.parseSafe(false, thumb);

                    int pages = ((List) decoded.data).size();
                    int totalPages = ((Number) decoded.byteIndex).intValue();

                    // Accepted values are 1 to 12 pages shown, a total below 1000, and no more
                    // shown than the total; anything else throws and becomes a Failure. For
                    // example, 3 of 12 gives "3 pagine di 12", while 12 of 12 gives no badge.
                    boolean condition = 1 <= pages && pages < 13 && pages <= totalPages && totalPages < 1000;
                    if (!condition) {
                        throw new IllegalArgumentException("Failed requirement.");
                    } else if (pages != totalPages) {
                        String suffix = pages == 1 ? "pagina" : "pagine";
                        badge = pages + " " + suffix + " di " + totalPages;
                    }
                }
                BitmapUtils bitmapUtils = BitmapUtils.instance;
                Bitmap decoded = BitmapUtils.decodeThumbnail(activity, source.kind, thumb, 960);

                ValuePair pair = new ValuePair(decoded, badge);
                result = pair;
            } finally {
                // Wipe the raw thumbnail bytes once decoded
                Arrays.fill(thumb, 0, thumb.length, (byte) 0);
            }

        } catch (Throwable t) {
            Failure failure = new Failure(t);
            result = failure;
        }
        // Either the pair or the Failure goes to the UI thread, tagged with ActionRunnable mode
        // 30.
        activity.runOnUiThread(new ActionRunnable(30, this, result));
    }

    /** On the UI thread: shows the loaded thumbnail while the screen still wants it, else recycles it. */
    public final void deliver(Serializable outcome) {
        DraraNexActivity activity = this.activity;
        ImageCallback callback = this.callback;
        // The load is removed and the callback is finished before the outcome is checked, so a
        // Failure still ends the load.
        activity.activeLoads.remove(callback);
        boolean current = token == activity.navToken && !callback.stopped && activity.canShowUi();
        callback.finish();
        if (!(outcome instanceof ValuePair)) {
            return;
        }
        Bitmap bitmap = (Bitmap) ((ValuePair) outcome).first;
        // A bitmap that will not be shown is recycled here, because no view or activity list keeps
        // it.
        if (!current || bitmap == null) {
            if (bitmap != null) bitmap.recycle();
            return;
        }
        activity.bitmaps.add(bitmap);
        view.setImageBitmap(bitmap);
        // The listener gets the page badge, such as "3 pagine di 12", only when there is one.
        if (listener != null && ((ValuePair) outcome).second != null) listener.invoke(((ValuePair) outcome).second);
    }

    public PageThumbnailTask(final int i, final Transform listener,
                             final ImageCallback callback, final ImageSource2 source,
                             final ImageView v, final DraraNexActivity draraNexActivity,
                             final DraraNexApplication application) {
        this.source = source;
        this.activity = draraNexActivity;
        this.application = application;
        this.token = i;
        this.callback = callback;
        this.view = v;
        this.listener = listener;
    }
}
