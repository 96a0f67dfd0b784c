/*
 * Float point that also carries a weight and an integer index.
 */
package unnamed;

public final class WeightedPoint extends FloatPoint {
    public final float weight;
    public final int index;

    public WeightedPoint(float x, float y, float weight, int index) {
        super(x, y);
        this.weight = weight;
        this.index = index;
    }
}
