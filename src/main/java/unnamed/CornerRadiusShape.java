/*
 * Extends the two-float FloatPair base with a third float, kept as radius.
 */
package unnamed;

public final class CornerRadiusShape extends FloatPair {
    public final float radius;

    public CornerRadiusShape(float f, float f2, float f3) {
        super(f, f2);
        this.radius = f3;
    }
}
