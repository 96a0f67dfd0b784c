package unnamed;

import android.graphics.Bitmap;

import org.draranex.app.DraraNexTavoloActivity;

/**
 * Posted to the main thread once a picked image was decoded for the media import (mode 1). While
 * the same import is still on screen, the decoded bytes and bitmap move from the slot into the
 * activity and the screen is drawn again; otherwise the slot is released, which wipes them.
 */
public final class ThumbnailResultTask implements Runnable {
    public final DraraNexTavoloActivity activity;
    public final long generation;
    public final MediaImportTarget target;
    public final ImageSlot2 slot;
    public final int mode;

    public ThumbnailResultTask(DraraNexTavoloActivity activity, long generation, MediaImportTarget target, ImageSlot2 slot, int mode) {
        this.activity = activity;
        this.generation = generation;
        this.target = target;
        this.slot = slot;
        this.mode = mode;
    }

    @Override
    public final void run() {
        DraraNexTavoloActivity screen = this.activity;
        if (screen.importGeneration != this.generation || screen.mediaImportTarget != this.target
                || screen.isFinishing() || screen.isDestroyed()) {
            this.slot.release();
            return;
        }
        ValuePair loaded;
        synchronized (this.slot) {
            loaded = (ValuePair) this.slot.pending;
            this.slot.pending = null;
        }
        screen.decodingImage = false;
        if (loaded != null) {
            screen.imageBytes = (byte[]) loaded.first;
            screen.photoBitmap = (Bitmap) loaded.second;
            screen.imageReady = true;
        }
        this.slot.release();
        screen.render();
    }
}
