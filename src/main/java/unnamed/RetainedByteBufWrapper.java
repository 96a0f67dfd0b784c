/*
 * Provides a buffer view that reads content from a parent buffer but forwards every
 * reference-count operation to one delegate. Duplicates wrap the same delegate, and non-retained
 * slices are built on it too, so retaining or releasing any of these views changes one shared
 * count. Retained duplicates and retained slices are instead obtained from derived-buffer
 * factories with this wrapper as owner. Access checks also go through the delegate, so once the
 * delegate's count reaches zero every view reports itself inaccessible.
 */
package unnamed;

public final class RetainedByteBufWrapper extends ForwardingByteBuf {

    public final AbstractByteBuf delegate;
    public RetainedByteBufWrapper(AbstractByteBuf delegate, AbstractByteBuf parent) {
        super(parent);
        this.delegate = delegate;
    }

    @Override
    public final AbstractByteBuf retainedDuplicate() {
        return DerivedByteBuf.newInstance((AbstractByteBuf)this.buf, this, this.readerIndex, this.writerIndex);
    }

    @Override
    public final AbstractByteBuf slice() {
        // Covers exactly the readable bytes, from readerIndex up to writerIndex.
        return slice(this.readerIndex, readableBytes());
    }

    @Override
    public final AbstractByteBuf retainedSlice(int index, int length) {
        AbstractByteBuf buffer = (AbstractByteBuf)this.buf;
        Object pool = SlicedByteBuffer.POOL;
        // Bounds are checked against the parent buffer before a pooled slice is taken.
        IndexCheck.checkSliceIndex(index, length, buffer);
        return SlicedByteBuffer.obtainSlice(buffer, this, index, length);
    }

    @Override
    public final AbstractByteBuf slice(int index, int length) {
        // Checks the range against this view, then shares the delegate's reference count with the
        // new slice.
        this.checkIndex(index, length);

        AbstractByteBuf buffer = (AbstractByteBuf)this.buf;
        AbstractByteBuf delegate = this.delegate;

        return new SlicedBuffer(delegate, buffer, index, length);
    }

    @Override
    public final boolean isAccessible0() {
        return this.delegate.isAccessible();
    }

    @Override
    public final int refCount0() {
        return this.delegate.refCount();
    }

    @Override
    public final boolean release0() {
        return this.delegate.release();
    }

    @Override
    public final AbstractByteBuf retainSelf() {
        this.delegate.retain();
        return this;
    }

    @Override
    public final AbstractByteBuf touchSelf() {
        this.delegate.touch();
        return this;
    }

    @Override
    public final AbstractByteBuf touchWith(Object hint) {
        this.delegate.touch(hint);
        return this;
    }

    @Override
    public final AbstractByteBuf duplicate() {
        // Fails if the delegate has already been released, before another view is created on it.
        this.ensureAccessible();
        return new RetainedByteBufWrapper(this.delegate, this);
    }
}
