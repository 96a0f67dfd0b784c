/*
 * Heap buffer that adds each allocated array's size to a counter on its allocator and subtracts it
 * on free.
 */
package unnamed;

public final class CountingBufferAllocator extends UnpooledHeapByteBuf {
    public CountingBufferAllocator(Allocator allocator, int initialCapacity, int maxCapacity) {
        super(allocator, initialCapacity, maxCapacity);
    }

    @Override
    public final byte[] allocateArray(int initialCapacity) {
        byte[] bytes = new byte[initialCapacity];
        ((LongCounter2) ((LeakAwareAllocator) alloc).recycler.second).add(initialCapacity);
        return bytes;
    }

    @Override
    public final void freeArray(byte[] array) {
        // Arrays are created at exactly the requested size, so the length subtracted matches what
        // was added.
        int length = array.length;
        ((LongCounter2) ((LeakAwareAllocator) alloc).recycler.second).add(-length);
    }
}
