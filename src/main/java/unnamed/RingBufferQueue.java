/*
 * Base for array-backed queues whose capacity is a power of two, so positions wrap with the mask.
 * isEmpty is true once totalBytes() reaches maxBytes(). The same two values, with the mask and
 * buffer, seed the iterator. size is estimated through Utils.estimateCount.
 */
package unnamed;

import java.util.AbstractQueue;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReferenceArray;

public abstract class RingBufferQueue extends AbstractQueue implements Counters, TaskQueue {
    public final AtomicReferenceArray buffer;
    public final int mask;

    public RingBufferQueue(final int n) {
        // For example, n = 100 rounds up to 128, giving mask 127, so position 130 & 127 maps to
        // slot 2.
        final int s0 = ProtocolCodecs.roundUpToPowerOfTwo(n);
        this.mask = s0 - 1;
        this.buffer = new AtomicReferenceArray(s0);
    }

    @Override
    public final int count() {
        // Returns the capacity, not the number of stored elements.
        return this.mask + 1;
    }

    @Override
    public final void clear() {
        // Polls until poll returns null, removing the elements one at a time.
        while (this.poll() != null) {}
    }

    @Override
    public boolean offer2(final LeaseToken m) {
        return this.offer(m);
    }

    @Override
    public final boolean isEmpty() {
        return this.totalBytes() >= this.maxBytes();
    }

    @Override
    public final Iterator iterator() {
        return new ArrayChunkIterator(this.totalBytes(), this.maxBytes(), this.mask, this.buffer);
    }

    @Override
    public final int size() {
        return Utils.estimateCount(this, 1);
    }

    @Override
    public final String toString() {
        return this.getClass().getName();
    }
}
