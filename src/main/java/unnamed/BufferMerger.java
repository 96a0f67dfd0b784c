/*
 * Combines an accumulated buffer with each newly arrived one, appending in place when it fits and
 * otherwise copying both into a fresh buffer sized to their sum; it can also copy one buffer into
 * a new heap or direct buffer. On success every input buffer that is not returned is released.
 */
package unnamed;

public final class BufferMerger extends HandlerBase {
    public final Constants constants;
    public final boolean useDirect;

    public BufferMerger(Constants constants, NetChannel channel, boolean useDirect) {
        super(channel, 16);
        this.constants = constants;
        this.useDirect = useDirect;
    }

    @Override
    public final AbstractByteBuf mergeBuffers(BufferAllocator bufferAllocator, AbstractByteBuf current, AbstractByteBuf next) {
        // wrapDataSize caps in-place growth. Example with wrapDataSize 100 and 60 readable bytes
        // in current: 30 incoming bytes fit in the remaining 40 and are appended; 50 incoming
        // bytes do not, so a new 110-byte buffer is built.
        int wrapDataSize = this.constants.wrapDataSize;
        int incoming = next.readableBytes();
        if (incoming == 0) {
            next.release();
            return current;
        }
        int capacity = current.capacity();
        if (wrapDataSize - current.readableBytes() >= incoming) {
            if (current.isWritable(incoming) && capacity >= wrapDataSize) {
                current.writeBuffer(next);
                next.release();
                return current;
            }
            if (capacity < wrapDataSize) {
                // Only result codes 0 and 2 lead to an in-place append; any other code falls
                // through to the copying path.
                int result = current.ensureWritableCode(incoming);
                if (result == 0 || result == 2) {
                    current.writeBuffer(next);
                    next.release();
                    return current;
                }
            }
        }
        int total = current.readableBytes() + incoming;
        Allocator allocator = (Allocator) bufferAllocator;
        AbstractByteBuf merged;
        // Heap memory is chosen only when Unsafe is unavailable and direct buffers are not pooled.
        if (!ByteArrayConstants.hasUnsafe() && !allocator.isDirectBufferPooled()) {
            merged = allocator.heapBuffer(total, Integer.MAX_VALUE);
        } else {
            merged = allocator.directBuffer(total, Integer.MAX_VALUE);
        }
        try {
            merged.writeBuffer(current).writeBuffer(next);
        } catch (Throwable th) {
            merged.release();
            Releaser.releaseQuietly(next);
            ByteArrayConstants.rethrow(th);
        }
        current.release();
        next.release();
        return merged;
    }

    @Override
    public final AbstractByteBuf allocateBuffer(BufferAllocator bufferAllocator, AbstractByteBuf source, int size) {
        // The source is released only after its bytes are copied; if the copy throws, only the new
        // buffer is released.
        AbstractByteBuf allocated = this.useDirect ? ((Allocator) bufferAllocator).directBuffer(size, Integer.MAX_VALUE) : ((Allocator) bufferAllocator).heapBuffer(size, Integer.MAX_VALUE);
        try {
            allocated.writeBuffer(source);
        } catch (Throwable th) {
            allocated.release();
            ByteArrayConstants.rethrow(th);
        }
        source.release();
        return allocated;
    }

    @Override
    public final AbstractByteBuf createEmpty() {
        return null;
    }
}
