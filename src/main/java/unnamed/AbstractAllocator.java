package unnamed;

/** Heap buffer whose arrays come from allocateArray; its bytes are read and written as in UnpooledHeapByteBuf. */
public class AbstractAllocator extends UnpooledHeapByteBuf {
    public AbstractAllocator(BufferAllocator alloc, int initialCapacity, int maxCapacity) {
        super(alloc, initialCapacity, maxCapacity);
    }
}
