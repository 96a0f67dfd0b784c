package unnamed;

/** The allocator of wire buffers, as its callers declare, hold and pass it on. */
public class WireAllocator extends BufferAllocator {
}
