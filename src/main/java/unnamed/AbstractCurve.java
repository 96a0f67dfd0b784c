package unnamed;

/**
 * A point of a curve in the older form that also says whether it encodes compressed. The flag is
 * kept; the coordinates and the group law are those of CodeBlock.
 */
public abstract class AbstractCurve extends CodeBlock {
    public final boolean withCompression;

    protected AbstractCurve(CurveBase curve, FieldElement x, FieldElement y, boolean withCompression) {
        super(curve, x, y, new FieldElement[0]);
        this.withCompression = withCompression;
    }
}
