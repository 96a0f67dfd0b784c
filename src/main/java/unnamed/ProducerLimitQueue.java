package unnamed;

import java.util.concurrent.atomic.AtomicLongFieldUpdater;

/** Adds the producers' cached limit: the index up to which the ring is known to have room. */
public abstract class ProducerLimitQueue extends ProducerIndexQueue {
    public static final AtomicLongFieldUpdater<ProducerLimitQueue> PRODUCER_LIMIT_UPDATER =
            AtomicLongFieldUpdater.newUpdater(ProducerLimitQueue.class, "producerLimit");

    private volatile long producerLimit;

    public ProducerLimitQueue(int capacity) {
        super(capacity);
        this.producerLimit = mask + 1;
    }

    public final long producerLimit() {
        return producerLimit;
    }
}
