package unnamed;

/**
 * A buffer that gathers the readable bytes of other buffers, one after the other, as a cumulator
 * does: append copies a part's readable bytes in and releases the part. It holds at most
 * maxComponents parts' worth of appends before they are merged, which here they always are.
 */
public class Accumulator extends UnpooledHeapByteBuf {
    public final boolean direct;
    public final int maxComponents;
    public int componentCount;

    public Accumulator(Allocator alloc, boolean direct, int maxComponents) {
        super(alloc, 0, Integer.MAX_VALUE);
        if (maxComponents < 1) {
            throw new IllegalArgumentException("maxNumComponents: " + maxComponents + " (expected: >= 1)");
        }
        this.direct = direct;
        this.maxComponents = maxComponents;
    }

    /** Copies the readable bytes of part to the end of this buffer and releases part. */
    public Accumulator append(AbstractByteBuf part) {
        try {
            int length = part.readableBytes();
            ensureWritable(length);
            part.getBytes(part.readerIndex(), writerIndex, length, array);
            writerIndex += length;
            componentCount++;
        } finally {
            part.release();
        }
        return this;
    }
}
