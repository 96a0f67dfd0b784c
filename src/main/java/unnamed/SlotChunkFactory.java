package unnamed;

/**
 * Makes the chunks of one size class of a pool arena: each chunk holds totalSize bytes cut into
 * slots of slotSize bytes, and a buffer taken from it never gets more than one slot.
 */
public final class SlotChunkFactory implements SlotFactory {
    public final PoolArena arena;
    public final int slotSize;
    public final int totalSize;

    public SlotChunkFactory(ArenaBase arena, int slotSize, int totalSize) {
        this.arena = (PoolArena) arena;
        this.slotSize = slotSize;
        this.totalSize = totalSize;
    }

    /** A new chunk for the stripe; the requested size only has to fit in one slot. */
    @Override
    public ReferenceCountedBuffer open(int index, CacheStripe stripe) {
        AbstractByteBuf memory = this.arena.provider.createSession(this.totalSize, this.totalSize);
        SlotBuffer chunk = new SlotBuffer(memory, stripe, this);
        this.arena.current.queue.value.add(chunk.capacity);
        return chunk;
    }

    /** The capacity a buffer gets for a requested size and a maximum: at most one slot. */
    @Override
    public int combine(int left, int right) {
        return Math.min(this.slotSize, right);
    }
}
