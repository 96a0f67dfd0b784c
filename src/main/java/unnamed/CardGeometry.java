package unnamed;

/**
 * Where the proposal table sits on screen: the overlay height, the card size, the card centre,
 * and the rounded outline the seats walk along (two straight edges of 2 * halfStraight joined by
 * two half circles of cornerRadius).
 */
public final class CardGeometry {
    public final int height;
    public final int cardWidth;
    public final int cardHeight;
    public final float centerX;
    public final float centerY;
    public final float halfStraight;
    public final float cornerRadius;

    public CardGeometry(int height, int cardWidth, int cardHeight, float centerX, float centerY, float halfStraight,
            float cornerRadius) {
        this.height = height;
        this.cardWidth = cardWidth;
        this.cardHeight = cardHeight;
        this.centerX = centerX;
        this.centerY = centerY;
        this.halfStraight = halfStraight;
        this.cornerRadius = cornerRadius;
    }

    /** Length of the outline: both straight edges plus both arcs. */
    public final float perimeter() {
        return 4.0F * halfStraight + 2.0F * 3.1415927F * cornerRadius;
    }
}
