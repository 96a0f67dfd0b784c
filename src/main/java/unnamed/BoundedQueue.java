package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

/** A capacity policy whose limit is fixed by the maximum capacity given at construction. */
public final class BoundedQueue extends CapacityPolicy
{
    public final long sequenceLimit;

    public BoundedQueue(int initialArraySize, int maxCapacity)
    {
        super(initialArraySize);
        // maxCapacity must be at least 4.
        Utils.requireMin(maxCapacity, 4, "maxCapacity");
        // Both sizes are compared after rounding, as they are stored.
        Utils.checkInitialCapacity(ProtocolCodecs.roundCapacity(initialArraySize), ProtocolCodecs.roundCapacity(maxCapacity));
        // Twice the rounded maximum capacity; capacity() halves it again.
        sequenceLimit = 2L * ProtocolCodecs.roundCapacity(maxCapacity);
    }

    @Override
    public int capacity() { return (int) (sequenceLimit / 2); }

    /**
     * Indices are used unwrapped.
     */
    @Override
    public long wrapIndex(long index) { return index; }

    /**
     * head - tail is the span in use. E.g. sequenceLimit 16, head 10, tail 4 leaves 10.
     */
    @Override
    public long remaining(long head, long tail) { return sequenceLimit - (head - tail); }

    @Override
    public int arrayCapacity(AtomicReferenceArray buffer) { return buffer.length(); }
}
