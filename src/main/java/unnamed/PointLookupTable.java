package unnamed;

/**
 * A table of curve points as PrecomputedTable keeps them, under the name its curve uses.
 */
public final class PointLookupTable extends PrecomputedTable {
    public PointLookupTable(CurveBase curve, int size, long[] table, int mode) {
        super(curve, size, table, mode);
    }
}
