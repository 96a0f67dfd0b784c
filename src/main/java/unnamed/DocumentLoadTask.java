package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Arrays;

import org.draranex.app.DraraNexTavoloActivity;

/**
 * Mode 0: makes the private preview of a document read for the table (its first page) off the main
 * thread, wipes its copy of the bytes, then hands the preview to the screen while the load is
 * still the one the screen waits for (same stop flag, account and offer).
 */
public final class DocumentLoadTask implements Runnable {
    public final int mode;
    public final DraraNexTavoloActivity activity;
    public final CancelSignal signal;
    public final byte[] bytes;
    public final Context context;
    public final long accountId;
    public final MediaImportTarget item;

    public DocumentLoadTask(DraraNexTavoloActivity activity, CancelSignal signal, byte[] bytes, Context context, long accountId,
            MediaImportTarget item, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.signal = signal;
        this.bytes = bytes;
        this.context = context;
        this.accountId = accountId;
        this.item = item;
    }

    @Override
    public final void run() {
        Bitmap preview = null;
        try {
            if (!this.signal.isCancelled()) {
                preview = BitmapUtils.decodeThumbnail(this.context, DocumentType.PAGES, this.bytes, 960);
            }
        } catch (RuntimeException e) {
            preview = null;
        } finally {
            Arrays.fill(this.bytes, (byte) 0);
        }
        this.activity.mainHandler.post(new ActionRunnable(31, this, preview));
    }

    /** On the main thread: shows the preview while the screen still waits for it, else recycles it. */
    public final void deliver(Bitmap preview) {
        DraraNexTavoloActivity activity = this.activity;
        if (this.signal.isCancelled() || activity.pendingRequest != this.signal || !activity.active
                || activity.currentAccountId != this.accountId || activity.cardHost != this.item) {
            if (preview != null) {
                preview.recycle();
            }
            return;
        }
        activity.pendingRequest = null;
        activity.busy = false;
        if (preview != null) {
            activity.previewBitmap = preview;
            activity.documentReady = true;
        } else {
            activity.errorMessage = "Non riusciamo ad aprire questo documento.";
        }
        activity.render(null);
    }
}
