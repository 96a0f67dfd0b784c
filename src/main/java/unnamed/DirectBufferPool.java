/*
 * A pooled allocator that hands out direct ByteBuffers and keeps a running total of their capacity
 * in the counter reached through alloc's recycler.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class DirectBufferPool extends AbstractPooledAllocator {
    public DirectBufferPool(BufferAllocator threadPoolBuilder, int attributeMap, int chunkSize, boolean executorFactory) {
        super(threadPoolBuilder, attributeMap, chunkSize, executorFactory);
    }

    @Override
    public ByteBuffer allocateBuffer(int capacity) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(capacity);
        ((LongCounter2) ((LeakAwareAllocator) alloc).recycler.first).add(buffer.capacity());
        return buffer;
    }

    @Override
    public void releaseBuffer(ByteBuffer buffer) {
        // Releasing subtracts the same capacity that allocateBuffer added for this buffer, so the
        // counter stays balanced across each allocate and release pair.
        int capacity = buffer.capacity();
        ByteArrayConstants.CLEANER.clean(buffer);
        ((LongCounter2) ((LeakAwareAllocator) alloc).recycler.first).add(-capacity);
    }
}
