package unnamed;

/** A view of another buffer (unwrap()), with its own indexes and that buffer's reference count. */
public abstract class WrappingBuffer extends BufferHolderBase {
    public WrappingBuffer(int maxCapacity) {
        super(maxCapacity);
    }

    /** Nothing to free: the memory belongs to the buffer this one views. */
    @Override
    public void deallocate() {
    }
}
