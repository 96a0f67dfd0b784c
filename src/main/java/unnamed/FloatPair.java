package unnamed;

/**
 * A point in image coordinates, such as the centre of a pattern found in a camera frame.
 */
public class FloatPair {
    public final float x;
    public final float y;

    public FloatPair(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public final String toString() {
        return "(" + x + "," + y + ")";
    }
}
