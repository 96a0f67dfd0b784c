/*
 * Recycles a buffer: on deallocation, a buffer no larger than the cached-capacity limit is emptied
 * and handed back to its owner instead of being freed.
 */
package unnamed;

public final class PooledChunk extends AbstractPooledAllocator {
    public static final ActionRunner POOL;
    public final ValueObserver owner;

    public PooledChunk(ValueObserver valueObserver) {
        super(LeakAwareAllocator.DEFAULT, 256, Integer.MAX_VALUE, true);
        this.owner = valueObserver;
    }

    @Override
    public final void deallocate() {
        // A buffer larger than the configured limit is freed normally and never reused.
        if (this.capacity() > ChunkPoolConfig.maxCachedCapacity) {
            super.deallocate();
            return;
        }
        // Both indices go back to zero so the next user sees an empty buffer.
        this.writerIndex = 0;
        this.readerIndex = 0;
        // The buffer passes itself back through the owner's `onFailure`.
        this.owner.onFailure(this);
    }

    static {
        ChannelRegistry factory = new ChannelRegistry(6);
        POOL = new ActionRunner(factory);
    }
}
