package unnamed;

/**
 * Base of the buffer allocators: allocate, heapBuffer and directBuffer check the capacities and
 * hand on to the new... methods of the subclass.
 */
public abstract class Allocator extends BufferAllocator {
    public static final int DEFAULT_INITIAL_CAPACITY = 256;

    // Whether allocate gives direct buffers.
    public final boolean preferDirect;

    public Allocator(boolean preferDirect) {
        this.preferDirect = preferDirect;
    }

    /** No leak detection runs, so a buffer comes back as it is. */
    public static <T> T toLeakAwareBuffer(T buffer) {
        return buffer;
    }

    /** Whether direct buffers are taken from a pool. */
    public abstract boolean isPooled();

    /** A composite buffer of direct parts, holding at most maxComponents of them. */
    public abstract Accumulator newDirectBuffer(int maxComponents);

    /** A composite buffer of heap parts, holding at most maxComponents of them. */
    public abstract Accumulator newHeapBuffer(int maxComponents);

    /** A new direct buffer. */
    public abstract AbstractByteBuf newPooledDirectBuffer(int initialCapacity, int maxCapacity);

    /** A new heap buffer. */
    public abstract AbstractByteBuf newUnpooledDirectBuffer(int initialCapacity, int maxCapacity);

    public boolean isDirectBufferPooled() {
        return isPooled();
    }

    /** A buffer of initialCapacity bytes that may grow without limit, direct when preferDirect. */
    public AbstractByteBuf allocate(int initialCapacity) {
        return preferDirect ? directBuffer(initialCapacity, Integer.MAX_VALUE) : heapBuffer(initialCapacity, Integer.MAX_VALUE);
    }

    public AbstractByteBuf heapBuffer(int initialCapacity, int maxCapacity) {
        validate(initialCapacity, maxCapacity);
        return newUnpooledDirectBuffer(initialCapacity, maxCapacity);
    }

    public AbstractByteBuf directBuffer(int initialCapacity, int maxCapacity) {
        validate(initialCapacity, maxCapacity);
        return newPooledDirectBuffer(initialCapacity, maxCapacity);
    }

    private static void validate(int initialCapacity, int maxCapacity) {
        if (initialCapacity < 0 || initialCapacity > maxCapacity) {
            throw new IllegalArgumentException("initialCapacity: " + initialCapacity + " (expected: 0-" + maxCapacity + ')');
        }
    }
}
