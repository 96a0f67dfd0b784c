package unnamed;

/**
 * A wire buffer over a heap array: the allocator it belongs to, the array it wraps (not copied,
 * all of it readable) and the most bytes it may hold.
 */
public class HeapWireBuffer extends UnpooledHeapByteBuf implements WireBuffer {
    public HeapWireBuffer(WireAllocator allocator, byte[] array, int maxCapacity) {
        super(allocator, array, maxCapacity);
    }
}
