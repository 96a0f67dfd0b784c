/*
 * Table of precomputed points on a 571-bit binary curve, stored flat with nine x limbs followed by
 * nine y limbs per entry. getPoint copies one entry directly by index, while lookupConstantTime
 * scans every entry and selects one with masks. The mode picks the curve class and the last
 * constructor argument: 0 gives AltSect571Curve with 17, and any other value gives Sect571Curve
 * with 18.
 */
package unnamed;

public final class PointTable extends AbstractLookupTable {
    public final int size;
    public final long[] table;
    public final AbstractF2mCurve curve;
    public final int mode;

    public PointTable(AbstractF2mCurve curve, int size, long[] table, int mode) {
        this.mode = mode;
        this.size = size;
        this.table = table;
        this.curve = curve;
    }

    @Override
    public int getSize() {
        // Both branches return the same size, so the mode does not affect it.
        switch (mode){
            case 0 :
                return size;
            default:
                return size;
        }
    }

    @Override
    public CodeBlock getPoint(int index) {
        int mode = this.mode;
        CodeBlock point;
        long[] xs;
        AbstractF2mCurve c = curve;
        long[] table = this.table;
        switch (mode){
            case 0: {
                xs = new long[9];
                long[] ys = new long[9];
                // Each entry takes 18 longs. For index 2 the offset is 36, x comes from slots 36
                // to 44 and y from slots 45 to 53.
                for (int j = 0, offset = index * 18; j < 9; ++j) {
                    xs[j] = table[offset+j];
                    ys[j] = table[offset+9+j];
                }
                // In mode 0 the curve must be an AltSect571Curve, or the cast throws
                // ClassCastException.
                point = new BinaryFieldPoint((AltSect571Curve) c, new Sect571FieldElement(xs), new Sect571FieldElement(ys),
                        AltSect571Curve.EMPTY_COORDINATES, 17);
                break;
            }
            default: {
                xs = new long[9];
                long[] ys = new long[9];
                for (int j = 0, offset = index * 18; j < 9; ++j) {
                    xs[j] = table[offset+j];
                    ys[j] = table[offset+9+j];
                }
                // Any mode other than 0 requires a Sect571Curve.
                point = new BinaryFieldPoint((Sect571Curve) c, new Sect571FieldElement(xs), new Sect571FieldElement(ys),
                        Sect571Curve.EMPTY_COORDINATES, 18);
            }
        }

        return point;
    }

    // Reads every entry and keeps the requested one by masking, so timing does not depend on the index.
    @Override
    public CodeBlock lookupConstantTime(int index) {
        int mode = this.mode;
        CodeBlock point;
        long[] xs;
        long[] ys;
        long[] table;
        long mask;
        xs = new long[9];
        ys = new long[9];
        AbstractF2mCurve c = curve;
        table = this.table;
        int size = this.size;
        for (int si = 0, off = 0; si < size; ++si) {
            // The mask is all ones only when si equals index. For si = 3 and index = 3, (0 - 1) >>
            // 31 gives -1. For si = 2 and index = 3, (1 - 1) >> 31 gives 0. An index outside 0 to
            // size - 1 never matches, so the result has all-zero coordinates.
            mask = (si ^ index) - 1 >> 31;
            for (int i = 0; i < 9; ++i) {
                // XOR into the zeroed arrays adds only the entry whose mask is all ones, since
                // every other entry contributes zero.
                xs[i] ^= table[off + i] & mask;
                ys[i] ^= table[off + 9 + i] & mask;
            }
            // Steps to the next 18-long entry, matching the layout that getPoint reads.
            off += 18;
        }
        switch (mode){
            case 0: {
                point = new BinaryFieldPoint((AltSect571Curve) c, new Sect571FieldElement(xs), new Sect571FieldElement(
                        ys), AltSect571Curve.EMPTY_COORDINATES, 17);
                break;
            }
            default: {
                point = new BinaryFieldPoint((Sect571Curve) c, new Sect571FieldElement(xs), new Sect571FieldElement(
                        ys), Sect571Curve.EMPTY_COORDINATES, 18);
            }
        }

        return point;
    }
}
