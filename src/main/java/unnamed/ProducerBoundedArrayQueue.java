/*
 * Adds a volatile producerLimit to ConsumerIndexedQueue. The field can be read directly through
 * getProducerLimit, updated atomically through PRODUCER_LIMIT_UPDATER, or reached by raw offset
 * through UnsafeAccess2.UNSAFE. Subclasses also get consumerIndex and buffer3.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLongFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceArray;

public abstract class ProducerBoundedArrayQueue extends ConsumerIndexedQueue {
    public long consumerIndex;
    public AtomicReferenceArray buffer3;
    private volatile long producerLimit;
    public static final AtomicLongFieldUpdater<ProducerBoundedArrayQueue> PRODUCER_LIMIT_UPDATER;
    public static final long PRODUCER_LIMIT_OFFSET;

    static {
        PRODUCER_LIMIT_UPDATER = AtomicLongFieldUpdater.newUpdater(ProducerBoundedArrayQueue.class, "producerLimit");
        // Resolved once at class load; any failure, including a checked NoSuchFieldException,
        // escapes the static initializer and the class fails to initialize.
        try {
            PRODUCER_LIMIT_OFFSET = UnsafeAccess2.UNSAFE.objectFieldOffset(ProducerBoundedArrayQueue.class.getDeclaredField("producerLimit"));
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    public final long getProducerLimit() {
        return this.producerLimit;
    }

    // rethrows the original throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
