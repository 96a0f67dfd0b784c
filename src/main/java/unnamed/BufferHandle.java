package unnamed;

import java.util.Arrays;

/**
 * The working pixels of one image while it is turned into a scan: one luma byte per pixel, row by
 * row, and an optional mask of the same size. The handle is keyed by its size (offset is the
 * width and length the height, as RecoveryCustody caches it); release wipes both arrays.
 */
public final class BufferHandle {
    public final int offset;
    public final int length;
    public final int width;
    public final int height;
    public final byte[] luma;
    public byte[] mask;

    public BufferHandle(int width, int height) {
        this.offset = width;
        this.length = height;
        this.width = width;
        this.height = height;
        this.luma = new byte[Math.max(0, width) * Math.max(0, height)];
    }

    /** Zeroes the luma and the mask, and forgets the mask. */
    public void release() {
        Arrays.fill(luma, (byte) 0);
        byte[] m = mask;
        mask = null;
        if (m != null) {
            Arrays.fill(m, (byte) 0);
        }
    }
}
