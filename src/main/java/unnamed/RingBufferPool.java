/*
 * Pool of Slot objects kept in a ring whose size is a power of two. The constructor fills every
 * position, and handle stores a slot handed in at the tail and advances the tail with wrap-around.
 */
package unnamed;

public final class RingBufferPool implements EventHandler2 {
    public final Slot[] slots;
    public final int mask;
    public int count;
    public int tail;

    public RingBufferPool() {
        int ceilingPowerOfTwo = CborCodec.nextPowerOfTwo(16);
        this.slots = new Slot[ceilingPowerOfTwo];
        for (int i = 0; i < this.slots.length; i = i + 1) {
            this.slots[i] = new Slot(this, 16);
        }
        this.count = this.slots.length;
        this.tail = this.slots.length;
        // mask works as a modulo only because the length is a power of two; tail starts at the
        // length, so the first handled slot lands at index 0.
        this.mask = this.slots.length - 1;
    }

    @Override
    public final void handle(Slot slot) {
        this.slots[this.tail & this.mask] = slot;
        this.tail = (this.tail + 1) & this.mask;
        this.count = this.count + 1;
    }
}
