package unnamed;

/**
 * A table of curve points as PrecomputedTable keeps them, under the name its curve uses.
 */
public final class PrecompTable extends PrecomputedTable {
    public PrecompTable(CurveBase curve, int size, long[] table, int mode) {
        super(curve, size, table, mode);
    }
}
