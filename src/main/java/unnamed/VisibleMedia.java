package unnamed;

import android.graphics.Bitmap;
import android.widget.LinearLayout;

/**
 * Equality and hashing use every field, including the mutable bitmap. Reassigning bitmap while the
 * instance is a key in a hash-based collection strands it under its old hash.
 */
public final class VisibleMedia {
    public final SecureBuffer visual;
    public final LinearLayout container;
    public Bitmap bitmap;
    public final String key;
    public final boolean small;
    public final String text;
    public final int height;
    public final String cut;

    public VisibleMedia(SecureBuffer visual, LinearLayout container, Bitmap bitmap,
                        String key, boolean small, String text, int height, String cut) {
        this.visual = visual;
        this.container = container;
        this.bitmap = bitmap;
        this.key = key;
        this.small = small;
        this.text = text;
        this.height = height;
        this.cut = cut;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof VisibleMedia)) return false;
        VisibleMedia visibleMedia = (VisibleMedia) obj;
        // The visual field is compared by identity, yet hashCode uses visual.hashCode(); the two
        // agree only while equal instances share one visual. Here container and key must be
        // non-null or this throws.
        return this.visual == visibleMedia.visual &&
               this.container.equals(visibleMedia.container) &&
               Objects2.areEqual(this.bitmap, visibleMedia.bitmap) &&
               this.key.equals(visibleMedia.key) &&
               this.small == visibleMedia.small &&
               Objects2.areEqual(this.text, visibleMedia.text) &&
               this.height == visibleMedia.height &&
               Objects2.areEqual(this.cut, visibleMedia.cut);
    }

    @Override
    public int hashCode() {
        // Here visual and container must be non-null; only bitmap, text and cut are null-tolerant.
        int result = visual.hashCode() * 31;
        result = (container.hashCode() + result) * 31;
        result = HashUtil.hashBoolean(HashUtil.hashString((result + (bitmap == null ? 0 : bitmap.hashCode())) * 31, 31, key), 31, small);
        result = (result + (text == null ? 0 : text.hashCode())) * 31;
        result = HashUtil.hashInts(height, result, 31);
        return result + (cut == null ? 0 : cut.hashCode());
    }

    @Override
    public String toString() {
        return "VisibleMedia(visual=" + visual + ", container=" + container + ", bitmap=" + bitmap + ", key=" + key + ", small=" + small + ", text=" + text + ", height=" + height + ", cut=" + cut + ")";
    }
}
