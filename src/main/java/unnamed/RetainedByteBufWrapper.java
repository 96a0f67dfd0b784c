package unnamed;

/**
 * Reference counting, liveness and touch tracking all go to delegate. The same delegate is shared
 * by this wrapper, its retained slices and its copies.
 */
public final class RetainedByteBufWrapper extends ForwardingByteBuf {

    public final RefCountedBuffer delegate;
    public RetainedByteBufWrapper(RefCountedBuffer delegate, Buffer2 parent) {
        super(parent);
        this.delegate = delegate;
    }

    @Override
    public final RefCountedBuffer duplicate() {
        return DerivedByteBuf.newInstance((Buffer2)this.buffer, this, this.offset, this.length);
    }

    @Override
    public final RefCountedBuffer slice() {
        return sliceRange(this.offset, readerIndex());
    }

    @Override
    public final RefCountedBuffer sliceRange(int index, int length) {
        Buffer2 buffer = (Buffer2)this.buffer;
        Object pool = SlicedBufferFactory.pool;
        SliceBounds.check(index, length, buffer);
        return SlicedBufferFactory.newInstance(buffer, this, index, length);
    }

    @Override
    public final RefCountedBuffer retainedSlice(int index, int length) {
        // The range is checked before the slice is built. The slice shares this wrapper's
        // delegate, so retaining it changes the same count.
        this.checkRange(index, length);

        Buffer2 buffer = (Buffer2)this.buffer;
        RefCountedBuffer delegate = this.delegate;

        return new SlicedBuffer(delegate, buffer, index, length);
    }

    @Override
    public final boolean isAccessible() {
        return this.delegate.hasReadableBytes();
    }

    @Override
    public final int refCount() {
        return this.delegate.capacity();
    }

    @Override
    public final boolean isReleased() {
        return this.delegate.isReadable();
    }

    @Override
    public final RefCountedBuffer retain() {
        // Returns this wrapper rather than the delegate, so chained calls stay on the wrapper.
        this.delegate.retain();
        return this;
    }

    @Override
    public final RefCountedBuffer touchSelf() {
        this.delegate.touch();
        return this;
    }

    @Override
    public final RefCountedBuffer touchWith(Object hint) {
        this.delegate.touch(hint);
        return this;
    }

    @Override
    public final RefCountedBuffer copy() {
        this.releaseCheck();
        // The copy shares this wrapper's delegate and has this wrapper as its parent; no bytes are
        // duplicated here.
        return new RetainedByteBufWrapper(this.delegate, this);
    }
}
