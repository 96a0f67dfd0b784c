package unnamed;

import android.graphics.Bitmap;

/** One rendered page of a paged document, with what the previous/next buttons need. */
public final class ImageFrame {
    public final Bitmap bitmap;
    public final int pageIndex;
    public final String caption;
    public final boolean hasPrevious;
    public final boolean hasNext;
    public final boolean nextEnabled;

    public ImageFrame(Bitmap bitmap, int pageIndex, String caption, boolean hasPrevious, boolean hasNext, boolean nextEnabled) {
        this.bitmap = bitmap;
        this.pageIndex = pageIndex;
        this.caption = caption;
        this.hasPrevious = hasPrevious;
        this.hasNext = hasNext;
        this.nextEnabled = nextEnabled;
    }
}
