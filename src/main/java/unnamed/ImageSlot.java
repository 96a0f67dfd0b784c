/*
 * Keeps one rendered image under the slot's own monitor. Once released is true, a new image's
 * bitmap is recycled and the stored image stays.
 */
package unnamed;

import android.graphics.Bitmap;

public final class ImageSlot {
    public boolean released;
    public RenderedMedia image;

    // Once released, incoming images are recycled instead of stored.
    public final synchronized void replaceImage(RenderedMedia media) {
        if (this.released) {
            Bitmap bitmap = media != null ? media.bitmap : null;
            if (bitmap != null) {
                bitmap.recycle();
                return;
            }
            return;
        }
        this.image = media;
    }
}
