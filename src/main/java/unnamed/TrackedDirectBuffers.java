/*
 * A direct-buffer allocator that keeps a running byte total in the counter reached through its
 * LeakAwareAllocator. Allocation adds the new capacity, release frees the native memory and
 * subtracts it, and reallocation adds the difference.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicLong;

public final class TrackedDirectBuffers extends PooledBufferAllocator {
    @Override
    public ByteBuffer allocateBuffer(int n) {
        ByteBuffer byteBuffer = ByteArrayConstants.allocateDirect(n);
        ((LongCounter2) ((LeakAwareAllocator) this.alloc).recycler.first).add(byteBuffer.capacity());
        return byteBuffer;
    }

    @Override
    public void releaseBuffer(ByteBuffer byteBuffer) {
        int n = byteBuffer.capacity();
        BufferLogger logger = ByteArrayConstants.logger;
        int freed = byteBuffer.capacity();
        // Native memory is freed by address, so the buffer must not be touched after release.
        long address = DirectMemory.addressOf(byteBuffer);
        DirectMemory.UNSAFE.freeMemory(address);
        AtomicLong atomicLong = ByteArrayConstants.usedBytes;
        if (atomicLong != null) {
            atomicLong.addAndGet(-freed);
        }
        ((LongCounter2) ((LeakAwareAllocator) this.alloc).recycler.first).add(-n);
    }

    @Override
    public ByteBuffer reallocateBuffer(int n, ByteBuffer byteBuffer) {
        int n2 = byteBuffer.capacity();
        byteBuffer = super.reallocateBuffer(n, byteBuffer);
        ((LongCounter2) ((LeakAwareAllocator) this.alloc).recycler.first).add(byteBuffer.capacity() - n2);
        return byteBuffer;
    }

    public TrackedDirectBuffers(BufferAllocator cancellable, int n, int n2, boolean bl) {
        super(cancellable, n, n2, bl);
    }
}
