package unnamed;

/** The shared wire buffers: ALLOCATOR, the allocator heap buffers are made with, and EMPTY, the buffer every empty write sends. */
public final class WireBuffers {
    public static final WireAllocator ALLOCATOR = new WireAllocator();
    public static final WireBuffer EMPTY = new HeapWireBuffer(ALLOCATOR, new byte[0], 0);

    private WireBuffers() {
    }
}
