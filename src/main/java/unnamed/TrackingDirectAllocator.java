/*
 * Allocates and frees direct ByteBuffers while keeping a running byte total in the allocator's
 * counter: allocation adds the buffer's capacity, and release subtracts it after cleaning the
 * buffer.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class TrackingDirectAllocator extends AbstractDirectAllocator {

    @Override
    public final ByteBuffer allocateBuffer(int initialCapacity) {
        ByteBuffer buf = ByteBuffer.allocateDirect(initialCapacity);
        ((LongCounter2) ((LeakAwareAllocator)this.alloc).recycler.first).add(buf.capacity());
        return buf;
    }

    @Override
    public final void releaseBuffer(ByteBuffer buffer) {
        // Reading the capacity before cleaning lets the counter subtract exactly what allocation
        // added; e.g. a 4096-byte buffer adds 4096, then adds -4096.
        int capacity = buffer.capacity();
        ByteArrayConstants.CLEANER.clean(buffer);
        ((LongCounter2) ((LeakAwareAllocator)this.alloc).recycler.first).add(-capacity);
    }

    public TrackingDirectAllocator(BufferAllocator allocator, int maxChunkSize, int maxPooledBufferSize, boolean trackDirectMemory) {
        super(allocator,maxChunkSize,maxPooledBufferSize,trackDirectMemory);
    }
}
