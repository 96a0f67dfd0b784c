package unnamed;

/** The shared wire buffers: EMPTY, the buffer every empty write sends, and ALLOCATOR, the allocator heap buffers are made with. */
public final class WireBuffers {
    public static final WireBuffer EMPTY = new WireBuffer();
    public static final WireAllocator ALLOCATOR = new WireAllocator();

    private WireBuffers() {
    }
}
