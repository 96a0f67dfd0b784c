package unnamed;

/**
 * A buffer that is a view of another one (unwrap()): it keeps its own indexes, and its reference
 * count is the other buffer's.
 */
public abstract class WrappingBuffer extends ByteBufBase {
    public WrappingBuffer(int maxCapacity) {
        super(maxCapacity);
    }

    @Override
    public void deallocate() {
    }

    @Override
    public int refCount() {
        return unwrap().refCount();
    }

    @Override
    public AbstractByteBuf retain(int increment) {
        unwrap().retain(increment);
        return this;
    }

    @Override
    public boolean release() {
        return unwrap().release();
    }

    @Override
    public AbstractByteBuf touch() {
        unwrap().touch();
        return this;
    }

    @Override
    public AbstractByteBuf touch(Object hint) {
        unwrap().touch(hint);
        return this;
    }

    @Override
    public boolean isAccessible() {
        return unwrap().isAccessible();
    }

    @Override
    public boolean isReadOnly() {
        return unwrap().isReadOnly();
    }
}
