/*
 * Abstract queue base holding a volatile producer index whose field offset UnsafeAccess looks up
 * once in the static initializer; maxBytes returns that index.
 */
package unnamed;

import java.util.AbstractQueue;

public abstract class ProducerQueue extends AbstractQueue implements Counters {
    public static final long PRODUCER_INDEX_OFFSET;
    private volatile long producerIndex;

    @Override // unnamed.Counters
    public final long maxBytes() {
        return this.producerIndex;
    }

    public boolean offerTask(LeaseToken leaseToken) {
        // Delegates to offer, so subclasses decide acceptance.
        return offer(leaseToken);
    }

    static {
        long offset;
        offset = UnsafeAccess.fieldOffset(ProducerQueue.class, "producerIndex");
        PRODUCER_INDEX_OFFSET = offset;
    }
}
