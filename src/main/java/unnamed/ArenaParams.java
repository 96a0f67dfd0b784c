package unnamed;

/**
 * The sizes an arena carves its chunks by: page size and its shift, chunk size, the alignment of
 * direct memory (0 for none), and bucketSizes, the size of each size class from 16 bytes up to the
 * chunk size (four classes between successive powers of two).
 */
public final class ArenaParams {
    public final int pageSize;
    public final int pageShifts;
    public final int chunkSize;
    public final int alignment;
    public final int[] bucketSizes;

    public ArenaParams(int pageSize, int pageShifts, int chunkSize, int alignment) {
        this.pageSize = pageSize;
        this.pageShifts = pageShifts;
        this.chunkSize = chunkSize;
        this.alignment = alignment;
        this.bucketSizes = sizeClasses(chunkSize);
    }

    /** 16, 32, 48, 64, then four steps of a quarter power of two each: 80, 96, 112, 128, 160, ... */
    private static int[] sizeClasses(int chunkSize) {
        java.util.ArrayList<Integer> sizes = new java.util.ArrayList<>();
        for (int s = 16; s <= 64 && s <= chunkSize; s += 16) {
            sizes.add(s);
        }
        for (int log2Group = 6; log2Group < 31; log2Group++) {
            int base = 1 << log2Group;
            int delta = 1 << (log2Group - 2);
            for (int n = 1; n <= 4; n++) {
                long s = (long) base + (long) n * delta;
                if (s > chunkSize) {
                    return toArray(sizes);
                }
                sizes.add((int) s);
            }
        }
        return toArray(sizes);
    }

    private static int[] toArray(java.util.ArrayList<Integer> sizes) {
        int[] out = new int[sizes.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = sizes.get(i);
        }
        return out;
    }
}
