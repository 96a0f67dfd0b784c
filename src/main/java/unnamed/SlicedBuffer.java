/*
 * A view over a window of an underlying buffer, starting at offset. Index-based operations
 * translate view indices by adding offset. Reference counting, retain, release and touch all go to
 * backing, so every view of one backing shares a single count.
 */
package unnamed;

public final class SlicedBuffer extends IndexCheck {
    /**
     * Owns the reference count. Slices taken from this view pass the same backing on unchanged.
     */
    public final AbstractByteBuf backing;

    public SlicedBuffer(AbstractByteBuf abstractByteBuf, AbstractByteBuf buffer, int i, int i2) {
        super(buffer, i, i2);
        this.backing = abstractByteBuf;
    }

    @Override
    public final AbstractByteBuf retainedDuplicate() {
        AbstractByteBuf buffer = (AbstractByteBuf) this.buffer;
        int i = this.readerIndex;
        int i2 = this.offset;
        // readerIndex and writerIndex are relative to offset, so they are shifted: offset 10, 2 and 8
        // give 12 to 18.
        return DerivedByteBuf.newInstance(buffer, this, i + i2, this.writerIndex + i2);
    }

    @Override
    public final AbstractByteBuf retainedSlice() {
        // Covers the readable bytes from readerIndex.
        return retainedSlice(this.readerIndex, readableBytes());
    }

    /**
     * index is relative to this view: an offset of 10 and an index of 3 give 13 in the underlying
     * buffer. That shifted range is then checked against the underlying buffer.
     */
    @Override
    public final AbstractByteBuf retainedSlice(int index, int length) {
        AbstractByteBuf buffer = (AbstractByteBuf) this.buffer;
        int i = index + this.offset;
        Object entryStore = SlicedByteBuffer.POOL;
        IndexCheck.checkSliceIndex(i, length, buffer);
        return SlicedByteBuffer.obtainSlice(buffer, this, i, length);
    }

    @Override
    public final AbstractByteBuf slice(int index, int length) {
        // The range is checked against this view before shifting, so a slice never reaches past
        // the view.
        checkIndex(index, length);
        AbstractByteBuf buffer = (AbstractByteBuf) this.buffer;
        int i = index + this.offset;
        return new SlicedBuffer(this.backing, buffer, i, length);
    }

    @Override
    public final boolean isAccessible() {
        return this.backing.isAccessible();
    }

    @Override
    public final int refCount() {
        return this.backing.refCount();
    }

    @Override
    public final boolean release() {
        return this.backing.release();
    }

    /**
     * Returns this, not backing, so callers keep working on the view.
     */
    @Override
    public final AbstractByteBuf retain() {
        this.backing.retain();
        return this;
    }

    @Override
    public final AbstractByteBuf touch() {
        this.backing.touch();
        return this;
    }

    @Override
    public final AbstractByteBuf touch(Object hint) {
        this.backing.touch(hint);
        return this;
    }

    /**
     * Accessibility is checked before the wrapper is built. The wrapper then gets the reader and
     * writer indices shifted by offset, as retainedDuplicate does.
     */
    @Override
    public final AbstractByteBuf duplicate() {
        ensureAccessible();
        AbstractByteBuf buffer = (AbstractByteBuf) this.buffer;
        AbstractByteBuf abstractByteBuf = this.backing;
        AbstractByteBuf wrapper = new RetainedByteBufWrapper(abstractByteBuf, buffer);
        int i = this.readerIndex;
        int i2 = this.offset;
        wrapper.setIndex(i + i2, this.writerIndex + i2);
        return wrapper;
    }
}
