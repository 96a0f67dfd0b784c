/*
 * Allocates byte buffers without pooling (isPooled is false). Heap, direct and pooled-direct
 * buffers are returned through Allocator.toLeakAwareBuffer, while the class used for direct
 * variants depends on ByteArrayConstants.isAvailable and on zeroizeOnFree.
 */
package unnamed;

public final class LeakAwareAllocator extends Allocator {
    /**
     * Shared instance built with the ByteArrayConstants.DEFAULT preference.
     */
    public static final LeakAwareAllocator DEFAULT = new LeakAwareAllocator(ByteArrayConstants.DEFAULT);
    public final DualHolder recycler;
    public final boolean zeroizeOnFree;

    @Override // unnamed.Allocator
    public final boolean isPooled() {
        return false;
    }

    @Override // unnamed.Allocator
    public final Accumulator newDirectBuffer(int i) {
        return Allocator.toLeakAwareBuffer(new Accumulator(this, true, i));
    }

    @Override // unnamed.Allocator
    public final Accumulator newHeapBuffer(int i) {
        return Allocator.toLeakAwareBuffer(new Accumulator(this, false, i));
    }

    @Override // unnamed.Allocator
    public final AbstractByteBuf newPooledDirectBuffer(int i, int i2) {
        // If ByteArrayConstants is not available, TrackingDirectAllocator is used; if it is
        // available with zeroizeOnFree, TrackedDirectBuffers; otherwise DirectBufferPool.
        return Allocator.toLeakAwareBuffer(!ByteArrayConstants.isAvailable() ? new TrackingDirectAllocator(this, i, i2, true) : this.zeroizeOnFree ? new TrackedDirectBuffers(this, i, i2, true) : new DirectBufferPool(this, i, i2, true));
    }

    @Override // unnamed.Allocator
    public final AbstractByteBuf newUnpooledDirectBuffer(int i, int i2) {
        // Picks TrackedByteAllocator when ByteArrayConstants is available and
        // CountingBufferAllocator when it is not.
        return ByteArrayConstants.isAvailable() ? new TrackedByteAllocator(this, i, i2) : new CountingBufferAllocator(this, i, i2);
    }

    public LeakAwareAllocator(boolean preferDirect) {
        super(preferDirect);
        this.recycler = new DualHolder(25);
        // True only when FAST is set, ByteArrayConstants is available and directBuffers is
        // non-null.
        this.zeroizeOnFree = ByteArrayConstants.FAST && ByteArrayConstants.isAvailable() && ByteArrayConfig.directBuffers != null;
    }
}
