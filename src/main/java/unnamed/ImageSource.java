package unnamed;

import android.graphics.Bitmap;
import java.io.ByteArrayOutputStream;

/**
 * A bitmap being encoded: its pixels row by row, JPEG compression, and release.
 */
public final class ImageSource {
    public final Bitmap bitmap;

    public ImageSource(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The JPEG encoding at the given quality (0 to 100). */
    public byte[] compressJpeg(int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
            throw new IllegalStateException("JPEG compression failed");
        }
        return out.toByteArray();
    }

    /** The ARGB pixels of row y into out. */
    public void row(int y, int[] out) {
        bitmap.getPixels(out, 0, bitmap.getWidth(), 0, y, bitmap.getWidth(), 1);
    }

    public void readRow(int y, int[] out) {
        row(y, out);
    }

    public void recycle() {
        bitmap.recycle();
    }
}
