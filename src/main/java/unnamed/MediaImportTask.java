/*
 * Runs when an image import finishes, and either hands the imported bytes and bitmap to the
 * activity or discards them. It first checks that the activity is still active, on the same
 * account, showing the same card host and on the media import screen. If any check fails, it only
 * releases the image slot. Otherwise it takes the pending pair from the slot under its lock and
 * releases the slot. It then installs the pair or wipes it and sets a message, updates the import
 * status, and re-renders.
 */
package unnamed;

import android.graphics.Bitmap;

import org.draranex.app.DraraNexTavoloActivity;

public final class MediaImportTask implements Runnable {
    public final DraraNexTavoloActivity activity;
    public final long token;
    public final MediaImportTarget table;
    public final ImageSlot2 imageSlot;
    public final boolean reusable;
    public final ScanRequest importStatus;

    public MediaImportTask(DraraNexTavoloActivity activity, long token, MediaImportTarget table, ImageSlot2 imageSlot, boolean reusable, ScanRequest importStatus) {
        this.activity = activity;
        this.token = token;
        this.table = table;
        this.imageSlot = imageSlot;
        this.reusable = reusable;
        this.importStatus = importStatus;
    }

    @Override
    public final void run() {
        ValuePair valuePair;
        DraraNexTavoloActivity draraNexTavoloActivity = this.activity;
        if (!draraNexTavoloActivity.active || this.token != draraNexTavoloActivity.currentAccountId || draraNexTavoloActivity.cardHost != this.table || !Objects2.areEqual(draraNexTavoloActivity.screen, "mediaImport")) {
            // For a stale result only the slot is released, and no activity field changes.
            this.imageSlot.release();
            return;
        }
        draraNexTavoloActivity.imageLoaded = false;
        ImageSlot2 imageSlot2 = this.imageSlot;
        // The pending pair is read and cleared in one step under the slot's lock.
        synchronized (imageSlot2) {
            valuePair = (ValuePair) imageSlot2.pending;
            imageSlot2.pending = null;
        }
        imageSlot2.release();
        draraNexTavoloActivity.cardStore = null;
        // The pair is installed only for a reusable import whose target offer is still current.
        // Otherwise the bytes are wiped, the bitmap is recycled and a message is shown.
        if (!this.reusable || valuePair == null || !draraNexTavoloActivity.getController().isOfferCurrent(this.table)) {
            if (valuePair != null) {
                ByteArrays.wipe((byte[]) valuePair.first);
                ((Bitmap) valuePair.second).recycle();
            }
            // A reusable import gets the table-not-ready text, and any other import gets the
            // cannot-open-photo text.
            draraNexTavoloActivity.currentQuery = this.reusable ? "Il tavolo non è pronto. Annulla e scegli di nuovo dove mettere la cosa." : "Non riusciamo ad aprire questa foto. Scegli un’altra immagine.";
        } else {
            draraNexTavoloActivity.imageBytes = (byte[]) valuePair.first;
            draraNexTavoloActivity.photoBitmap = (Bitmap) valuePair.second;
        }
        // This reads the activity's imageBytes, not only the pair from this import.
        boolean loaded = draraNexTavoloActivity.imageBytes != null;
        // The status changes only when it is READING: it becomes READY if image bytes are present,
        // else ENDED.
        if (this.importStatus.status == ReaderState.READING) {
            this.importStatus.status = loaded ? ReaderState.READY : ReaderState.ENDED;
        }
        draraNexTavoloActivity.renderScreen(null);
    }
}
