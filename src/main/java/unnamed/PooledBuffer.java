package unnamed;

public final class PooledBuffer extends RecyclableBuffer {
    public final ValueObserver handler;

    /**
     * Only buffers of at most maxPooledCapacity go back through the handler.
     */
    @Override
    public final void recycle() {
        // Oversized buffers are released instead of returned to the pool.
        if (this.size > PoolConfig.maxPooledCapacity) {
            super.recycle();
            return;
        }
        // Indices are reset before hand-back, so reuse starts empty.
        this.readIndex = 0;
        this.writeIndex = 0;
        this.handler.onSuccess(this);
    }

    public PooledBuffer(ValueObserver observer) {
        super(LeakAwareAllocator.DEFAULT, 256, Integer.MAX_VALUE, true);
        this.handler = observer;
    }

    public static final EntryStore sharedBuffers;

    static {
        ChannelRegistry action = new ChannelRegistry(7);
        sharedBuffers = new EntryStore(action);
    }

}
