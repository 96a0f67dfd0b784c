package unnamed;

import android.graphics.Bitmap;

/**
 * What one page of a thing shows: its text, or its image, or rendered pages with a caption. The
 * last argument is the mask of the arguments left to their defaults.
 */
public final class PageContent {
    public final String text;
    public final Bitmap bitmap;
    public final int pageCount;
    public final String caption;
    public final Object pages;

    public PageContent(String text, Bitmap bitmap, int pageCount, String caption, Object pages, int defaults) {
        this.text = text;
        this.bitmap = bitmap;
        this.pageCount = pageCount;
        this.caption = caption;
        this.pages = pages;
    }
}
