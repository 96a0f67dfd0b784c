package unnamed;

import java.util.AbstractQueue;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Base of the bounded array queues kept in an AtomicReferenceArray: the ring itself and the
 * producer's index, which producers advance with a compare-and-swap at producerIndexOffset.
 */
public abstract class ProducerIndexQueue extends AbstractQueue implements TaskQueue, Counters {
    public static final long producerIndexOffset = UnsafeAccess.fieldOffset(ProducerIndexQueue.class, "producerIndex");

    public final int mask;
    public final AtomicReferenceArray buffer;
    private volatile long producerIndex;

    public ProducerIndexQueue(int capacity) {
        int size = ProtocolCodecs.nextPowerOfTwo(Math.max(1, capacity));
        this.mask = size - 1;
        this.buffer = new AtomicReferenceArray(size);
    }

    public final long producerIndex() {
        return producerIndex;
    }

    @Override
    public final long maxBytes() {
        return producerIndex;
    }

    @Override
    public final int count() {
        return mask + 1;
    }
}
