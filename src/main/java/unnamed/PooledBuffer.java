/*
 * A pooled buffer. When deallocated, it empties its indices and passes itself back to its handler
 * for reuse. A buffer whose capacity is above PoolConfig.maxPooledCapacity is freed through the
 * superclass instead. The buffer is built with the default leak-aware allocator and the sizes 256
 * and Integer.MAX_VALUE.
 */
package unnamed;

public final class PooledBuffer extends AbstractDirectAllocator {
    public final ValueObserver handler;

    @Override
    public final void deallocate() {
        // Oversized buffers are released instead of returned to the pool.
        if (capacity() > PoolConfig.maxPooledCapacity) {
            super.deallocate();
            return;
        }
        // The indices are reset before the handoff, so the next user gets an empty buffer.
        this.readerIndex = 0;
        this.writerIndex = 0;
        this.handler.onSuccess(this);
    }

    public PooledBuffer(ValueObserver observer) {
        super(LeakAwareAllocator.DEFAULT, 256, Integer.MAX_VALUE, true);
        this.handler = observer;
    }

    /**
     * A shared ActionRunner, built once when the class loads, around Handle kind 7.
     */
    public static final ActionRunner sharedBuffers;

    static {
        Handle action = new Handle(7);
        sharedBuffers = new ActionRunner(action);
    }

}
