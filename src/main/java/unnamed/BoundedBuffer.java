/*
 * A SizePolicy that stores twice the normalized maximum capacity in capacityLimit and halves it
 * again in capacity(). Buffer size and buffer capacity pass their inputs straight through.
 */
package unnamed;

public final class BoundedBuffer extends SizePolicy {

    public final long capacityLimit;

    public BoundedBuffer(int initialCapacity, int maxCapacity) {
        super(initialCapacity);

        ArgumentChecks.p(maxCapacity, 4, "maxCapacity");
        ArgumentChecks.r(ProtocolCodecs.normalizeCapacity(initialCapacity), ProtocolCodecs.normalizeCapacity(maxCapacity));

        // Shifting as a long keeps the doubling from overflowing int; a normalized maximum of 128
        // stores 256.
        this.capacityLimit = (long) ProtocolCodecs.normalizeCapacity(maxCapacity) << 1;
    }

    @Override
    public final int capacity() {
        return (int) (capacityLimit / 2L);
    }

    @Override
    public final int nextBufferSize(Object[] array) {
        return array.length;
    }

    @Override
    public final long bufferCapacity(long array) {
        return array;
    }

    @Override
    public final long available(long base, long baseLimit) {
        // Example: a limit of 256 with base 300 and baseLimit 260 gives 256 − 40 = 216.
        return capacityLimit - (base - baseLimit);
    }
}
