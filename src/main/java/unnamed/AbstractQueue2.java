package unnamed;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicLongFieldUpdater;

/**
 * A bounded multi-producer single-consumer ring: adds the consumer's index. consumeNext takes the
 * next element only when it is already visible; drain hands up to a limit of them to a pool.
 */
public abstract class AbstractQueue2 extends ProducerLimitQueue {
    public static final AtomicLongFieldUpdater<AbstractQueue2> CONSUMER_INDEX_UPDATER =
            AtomicLongFieldUpdater.newUpdater(AbstractQueue2.class, "consumerIndex");

    private volatile long consumerIndex;

    public AbstractQueue2(int capacity) {
        super(capacity);
    }

    public final long consumerIndex() {
        return consumerIndex;
    }

    public final long loadConsumerIndex() {
        return consumerIndex;
    }

    @Override
    public final long totalBytes() {
        return consumerIndex;
    }

    public abstract int drain(HandlePool pool, int limit);

    public abstract Object consumeNext();

    @Override
    public final boolean offer2(LeaseToken leaseToken) {
        return offer(leaseToken);
    }

    @Override
    public final int drainTo(HandlePool pool, int limit) {
        return drain(pool, limit);
    }

    @Override
    public final Object peek2() {
        return consumeNext();
    }

    @Override
    public final void clear() {
        while (poll() != null) {
        }
    }

    @Override
    public final boolean isEmpty() {
        return consumerIndex >= producerIndex();
    }

    @Override
    public final int size() {
        return Utils.estimateCount(this, 1);
    }

    @Override
    public final Iterator iterator() {
        return new ArrayChunkIterator(consumerIndex, producerIndex(), mask, buffer);
    }
}
