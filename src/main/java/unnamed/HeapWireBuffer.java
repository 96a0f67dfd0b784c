package unnamed;

/**
 * A wire buffer over a heap array: the allocator it belongs to, the array it wraps (not copied)
 * and the most bytes it may hold.
 */
public class HeapWireBuffer extends WireBuffer {
    public final WireAllocator allocator;
    public final byte[] array;
    public final int maxCapacity;

    public HeapWireBuffer(WireAllocator allocator, byte[] array, int maxCapacity) {
        this.allocator = allocator;
        this.array = array;
        this.maxCapacity = maxCapacity;
    }
}
