/*
 * Immutable pair of float coordinates with value equality. Two points are equal when both
 * coordinates match under Float.compare, and hashCode combines them as 31 * hash(x) + hash(y).
 */
package unnamed;

public class FloatPoint {
    public final float x;
    public final float y;

    public FloatPoint(float f, float f2) {
        this.x = f;
        this.y = f2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof FloatPoint)) {
                return false;
            }
            FloatPoint point = (FloatPoint) obj;
            // Unlike ==, Float.compare treats NaN as equal to NaN and 0.0f as different from
            // -0.0f, which keeps equals consistent with Float.hashCode.
            if (Float.compare(this.x, point.x) != 0 || Float.compare(this.y, point.y) != 0) {
                return false;
            }
            return true;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(this.y) + (Float.hashCode(this.x) * 31);
    }

    @Override
    public final String toString() {
        return "Point(x=" + this.x + ", y=" + this.y + ")";
    }
}
