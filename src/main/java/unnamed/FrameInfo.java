package unnamed;

/**
 * One image found inside a byte array: its format, size in pixels, where its bytes start and how
 * many there are, and for PNG the (start, length) pairs of its data chunks.
 */
public final class FrameInfo {
    public final ImageFormat format;
    public final int width;
    public final int height;
    public final int offset;
    public final int length;
    /** The same as length, under the name the size totals read it by. */
    public final int byteCount;
    public final int[] metadata;

    public FrameInfo(ImageFormat format, int width, int height, int offset, int length, int[] metadata) {
        this.format = format;
        this.width = width;
        this.height = height;
        this.offset = offset;
        this.length = length;
        this.byteCount = length;
        this.metadata = metadata;
    }
}
