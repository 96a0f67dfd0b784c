package unnamed;

/** A byte buffer with room for capacity bytes, of which size are in use. */
public final class CapacityBuffer {
    public final byte[] data;
    public int size;

    public CapacityBuffer(int capacity) {
        this(capacity, 0);
    }

    public CapacityBuffer(int capacity, int size) {
        this.data = new byte[Math.max(capacity, size)];
        this.size = size;
    }
}
