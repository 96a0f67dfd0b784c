/*
 * Adds a volatile producer index to the ring buffer queue and exposes it through maxBytes(). Its
 * field offset is resolved once through Unsafe when the class loads.
 */
package unnamed;

public abstract class SpscProducerQueue extends RingBufferQueue {

    public static final long producerIndexOffset;

    static {
        try {
            producerIndexOffset = UnsafeAccess.UNSAFE.objectFieldOffset(SpscProducerQueue.class.getDeclaredField("producerIndex"));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private volatile long producerIndex;

    @Override
    public final long maxBytes() {
        return producerIndex;
    }

    public SpscProducerQueue(int capacity) {
        super(capacity);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
