package unnamed;

/**
 * Reads one row of a scanned image into the given array, with each colour channel first divided
 * by the row's mask value (as the histograms were built) and then mapped through that channel's
 * level table. Alpha is set opaque.
 */
public final class RowOperation implements BinaryOperation {
    public final ImageSource source;
    public final int width;
    public final byte[] mask;
    public final int[] levelsR;
    public final int[] levelsG;
    public final int[] levelsB;

    public RowOperation(ImageSource source, int width, byte[] mask, int[] levelsR, int[] levelsG, int[] levelsB) {
        this.source = source;
        this.width = width;
        this.mask = mask;
        this.levelsR = levelsR;
        this.levelsG = levelsG;
        this.levelsB = levelsB;
    }

    @Override
    public Object invoke(Object row, Object out) {
        int y = ((Number) row).intValue();
        int[] pixels = (int[]) out;
        source.readRow(y, pixels);
        for (int x = 0; x < width; x++) {
            int m = mask[y * width + x] & 0xff;
            int p = pixels[x];
            int r = levelsR[Utils.ratioToByte(p >>> 16 & 0xff, m)];
            int g = levelsG[Utils.ratioToByte(p >>> 8 & 0xff, m)];
            int b = levelsB[Utils.ratioToByte(p & 0xff, m)];
            pixels[x] = 0xff000000 | r << 16 | g << 8 | b;
        }
        return Unit.INSTANCE;
    }
}
