package unnamed;

import java.math.BigInteger;

/**
 * A table of curve points, each stored as x limbs then y limbs (64-bit words, low word first);
 * mode tells which curve built it. Points are read back through the curve's fromBigInteger.
 */
public class PrecomputedTable extends AbstractLookupTable {
    public final CurveBase curve;
    public final int size;
    public final long[] table;
    public final int mode;

    public PrecomputedTable(CurveBase curve, int size, long[] table, int mode) {
        this.curve = curve;
        this.size = size;
        this.table = table;
        this.mode = mode;
    }

    /** 32-bit limbs, low limb first, are paired into 64-bit words. */
    public PrecomputedTable(CurveBase curve, int size, int[] limbs, int mode) {
        this(curve, size, new long[limbs.length / 2], mode);
        for (int i = 0; i < table.length; i++) {
            table[i] = (limbs[2 * i] & 0xFFFFFFFFL) | ((long) limbs[2 * i + 1] << 32);
        }
    }

    @Override
    public int getSize() {
        return size;
    }

    @Override
    public CodeBlock getPoint(int index) {
        int words = table.length / (2 * size);
        long[] xy = new long[2 * words];
        System.arraycopy(table, index * 2 * words, xy, 0, 2 * words);
        return toPoint(xy, words);
    }

    @Override
    public CodeBlock lookupConstantTime(int index) {
        int words = table.length / (2 * size);
        long[] xy = new long[2 * words];
        for (int i = 0, off = 0; i < size; i++, off += 2 * words) {
            // All ones only when i == index, so every row is read whatever the index.
            long mask = ((i ^ index) - 1) >> 31;
            for (int j = 0; j < 2 * words; j++) {
                xy[j] ^= table[off + j] & mask;
            }
        }
        return toPoint(xy, words);
    }

    private CodeBlock toPoint(long[] xy, int words) {
        return curve.createPoint(curve.fromBigInteger(toBigInteger(xy, 0, words)), curve.fromBigInteger(toBigInteger(xy, words, words)));
    }

    private static BigInteger toBigInteger(long[] words, int off, int len) {
        byte[] bytes = new byte[len * 8];
        for (int i = 0; i < len; i++) {
            long w = words[off + i];
            for (int b = 0; b < 8; b++) {
                bytes[bytes.length - 1 - (i * 8 + b)] = (byte) (w >>> (8 * b));
            }
        }
        return new BigInteger(1, bytes);
    }
}
