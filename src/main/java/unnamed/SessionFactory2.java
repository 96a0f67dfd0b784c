/*
 * Chooses which buffer type to build for the given capacities, by mode and by whether the
 * byte-array fast path is available.
 */
package unnamed;

public final class SessionFactory2 {
    public final int mode;
    public final BufferAllocator context;

    public SessionFactory2(BufferAllocator context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    public final AbstractByteBuf createSession(int maxCapacity, int initialCapacity) {
        switch (mode) {
            case 0:
                // In mode 0 with the fast path, fastPathVariant picks between two pooled types;
                // without the fast path a direct type is built. All three receive false as the
                // last argument.
                if (ByteArrayConstants.isFastPathAvailable()) {
                    boolean ready = ByteArrayAccess.ready;
                    if (ByteArrayConstants.fastPathVariant) {
                        return new PooledBufferAllocator(context, maxCapacity, initialCapacity, false);
                    }
                    return new AbstractPooledAllocator(this.context, maxCapacity, initialCapacity, false);
                }
                BufferAllocator allocator = context;
                return new AbstractDirectAllocator(allocator, maxCapacity, initialCapacity, false);
            default:
                // Any other mode builds one of two types and passes no extra flag.
                if (ByteArrayConstants.isFastPathAvailable()) {
                    return new AbstractAllocator(this.context, maxCapacity, initialCapacity);
                }
                return new UnpooledHeapByteBuf(this.context, maxCapacity, initialCapacity);
        }
    }
}
