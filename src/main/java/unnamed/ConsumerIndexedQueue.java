/*
 * Keeps a volatile consumer index that readConsumerIndex returns and that totalBytes also reports;
 * the static field updater allows atomic updates to that index from outside.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLongFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceArray;

public abstract class ConsumerIndexedQueue extends ProducerQueue2 {

    public static final AtomicLongFieldUpdater consumerIndexUpdater;

    private volatile long consumerIndex;

    public long producerIndex;

    public AtomicReferenceArray buffer;

    @Override
    public final long totalBytes() {
        return readConsumerIndex();
    }

    public final long readConsumerIndex() {
        return this.consumerIndex;
    }

    static {
        // The updater is bound to the field by its name string, so renaming consumerIndex fails
        // when the class is initialised.
        consumerIndexUpdater = AtomicLongFieldUpdater.newUpdater(ConsumerIndexedQueue.class, "consumerIndex");
    }
}
