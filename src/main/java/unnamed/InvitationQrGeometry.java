/*
 * Value object holding three integer sizes for an invitation QR card, compared and hashed field by
 * field.
 */
package unnamed;

public final class InvitationQrGeometry {
    public final int cardPixels;
    public final int outerPadding;
    public final int imagePadding;

    public InvitationQrGeometry(int cardPixels, int outerPadding, int imagePadding) {
        this.cardPixels = cardPixels;
        this.outerPadding = outerPadding;
        this.imagePadding = imagePadding;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InvitationQrGeometry)) {
            return false;
        }
        InvitationQrGeometry other = (InvitationQrGeometry) obj;
        if (this.cardPixels != other.cardPixels) {
            return false;
        }
        if (this.outerPadding != other.outerPadding) {
            return false;
        }
        return this.imagePadding == other.imagePadding;
    }

    @Override
    public final int hashCode() {
        // The hash folds cardPixels, then outerPadding, then imagePadding with a factor of 31.
        // These are the same three fields equals compares, so equal geometries hash alike.
        int hashCode = Integer.hashCode(this.cardPixels) * 31;
        int result = HashUtil.hashInts(this.outerPadding, hashCode, 31);
        return Integer.hashCode(this.imagePadding) + result;
    }

    @Override
    public final String toString() {
        return "InvitationQrGeometry(cardPixels=" + this.cardPixels + ", outerPadding=" + this.outerPadding + ", imagePadding=" + this.imagePadding + ")";
    }
}
