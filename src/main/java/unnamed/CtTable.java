/*
 * Stores a flat table of points, each row as width limbs of x followed by width limbs of y, and
 * rebuilds one row as a BinaryFieldPoint over field through assemble. selectConstantTime reads
 * every row and masks in the wanted one, while selectRow indexes the row directly.
 */
package unnamed;

public final class CtTable extends Curve25519Field {
    public final int count;
    public final int width;
    public final long[] table;
    public final int[] indices;
    public final BinaryFieldCurve field;

    public CtTable(BinaryFieldCurve field, int count, int width, long[] limbs, int[] sparseIndices) {
        this.count = count;
        this.width = width;
        this.table = limbs;
        this.indices = sparseIndices;
        this.field = field;
    }

    @Override
    public final int rowCount() {
        return this.count;
    }

    /** Reads every row and keeps only the requested one, so timing does not depend on the index. */
    @Override
    public final CodeBlock selectConstantTime(int recordIndex) {
        long[] x = new long[this.width];
        long[] y = new long[this.width];
        for (int row = 0, base = 0; row < this.count; row++, base += this.width * 2) {
            // Only when row equals recordIndex is the mask all ones, since (0 - 1) >> 31 is -1. A
            // row that differs from a non-negative index gives 0, so an index of count or more
            // yields all-zero limbs.
            long same = (long) (((row ^ recordIndex) - 1) >> 31);
            for (int limbIndex = 0; limbIndex < this.width; limbIndex++) {
                x[limbIndex] ^= this.table[base + limbIndex] & same;
                y[limbIndex] ^= this.table[base + this.width + limbIndex] & same;
            }
        }
        return this.assemble(x, y);
    }

    public final BinaryFieldPoint assemble(long[] x, long[] y) {
        return new BinaryFieldPoint(
                this.field,
                new BinaryFieldElement(this.field.degree, this.indices, new Gf2Words(x)),
                new BinaryFieldElement(this.field.degree, this.indices, new Gf2Words(y)),
                0);
    }

    @Override
    public final CodeBlock selectRow(int recordIndex) {
        long[] x = new long[this.width];
        long[] y = new long[this.width];
        // Row 3 with width 4 starts at 3 * 4 * 2 = 24, with x at 24..27 and y at 28..31.
        int base = recordIndex * this.width * 2;
        for (int limbIndex = 0; limbIndex < this.width; limbIndex++) {
            x[limbIndex] = this.table[base + limbIndex];
            y[limbIndex] = this.table[base + this.width + limbIndex];
        }
        return this.assemble(x, y);
    }
}
