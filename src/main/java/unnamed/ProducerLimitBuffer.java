/*
 * Adds to a single-producer queue base a volatile producer limit that starts equal to the mask and
 * is open to atomic updates through a field updater.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLongFieldUpdater;

public abstract class ProducerLimitBuffer extends SpscProducerQueue {
    private volatile long producerLimit;

    /**
     * The updater looks the field up by its name as a string, so renaming producerLimit makes
     * class initialisation fail.
     */
    public static final AtomicLongFieldUpdater<ProducerLimitBuffer> PRODUCER_LIMIT_UPDATER =
            AtomicLongFieldUpdater.newUpdater(ProducerLimitBuffer.class, "producerLimit");

    public ProducerLimitBuffer(int mask) {
        super(mask);
        producerLimit = mask;
    }

    public final long getProducerLimit() {
        return producerLimit;
    }
}
