/*
 * Holds a rendered item's text, bitmap, page, document and cut as an immutable value, with equals,
 * hashCode and toString over all five fields.
 */
package unnamed;

import android.graphics.Bitmap;

public final class RenderedMedia {
    public final String text;
    public final Bitmap bitmap;
    public final int page;
    public final DocumentNavigation document;
    public final String cut;

    /**
     * Set bits of i2 replace arguments with defaults: 1 nulls text, 2 bitmap, 4 sets page to 0, 8
     * nulls document, 16 nulls cut. For example, i2 = 22 (2 + 4 + 16) keeps only text and
     * document.
     */
    public RenderedMedia(String str, Bitmap bitmap, int i, DocumentNavigation document, String str2, int i2) {
        String text = (i2 & 1) != 0 ? null : str;
        bitmap = (i2 & 2) != 0 ? null : bitmap;
        int i4 = (i2 & 4) != 0 ? 0 : i;
        document = (i2 & 8) != 0 ? null : document;
        str2 = (i2 & 16) != 0 ? null : str2;
        this.text = text;
        this.bitmap = bitmap;
        this.page = i4;
        this.document = document;
        this.cut = str2;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RenderedMedia)) {
            return false;
        }
        RenderedMedia other = (RenderedMedia) obj;
        if (!KotlinIntrinsics.k(this.text, other.text)) {
            return false;
        }
        if (!KotlinIntrinsics.k(this.bitmap, other.bitmap)) {
            return false;
        }
        if (this.page != other.page) {
            return false;
        }
        if (!KotlinIntrinsics.k(this.document, other.document)) {
            return false;
        }
        if (!KotlinIntrinsics.k(this.cut, other.cut)) {
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        int hashCode;
        int i = 0;
        String str = this.text;
        if (str == null) {
            hashCode = 0;
        } else {
            hashCode = str.hashCode();
        }
        int i2 = hashCode * 31;
        Bitmap bitmap = this.bitmap;
        if (bitmap != null) {
            i = bitmap.hashCode();
        }
        int b = HashUtil.hashInts(this.page, (i2 + i) * 31, 31);
        DocumentNavigation d = this.document;
        int i3 = 0;
        int hashCode2;
        if (d == null) {
            hashCode2 = 0;
        } else {
            hashCode2 = d.hashCode();
        }
        int hashCode3 = (b + hashCode2) * 31;
        String str2 = this.cut;
        if (str2 != null) {
            i3 = str2.hashCode();
        }
        return hashCode3 + i3;
    }

    @Override // java.lang.Object
    public final String toString() {
        StringBuilder sb = new StringBuilder("RenderedMedia(text=");
        sb.append(this.text);
        sb.append(", bitmap=");
        sb.append(this.bitmap);
        sb.append(", page=");
        sb.append(this.page);
        sb.append(", document=");
        sb.append(this.document);
        sb.append(", cut=");
        return ResourceUtils.appendTwo(sb, this.cut, ")");
    }
}
