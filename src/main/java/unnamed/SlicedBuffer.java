package unnamed;

/**
 * A view over a range of buffer; reference counts, release and accessibility all come from
 * backing.
 */
public final class SlicedBuffer extends IndexCheck {
    public final AbstractByteBuf backing;

    public SlicedBuffer(AbstractByteBuf abstractByteBuf, Buffer2 buffer, int i, int i2) {
        super(buffer, i, i2);
        this.backing = abstractByteBuf;
    }

    @Override
    public final AbstractByteBuf duplicate() {
        Buffer2 buffer = (Buffer2) this.buffer;
        int i = this.start;
        int i2 = this.offset;
        // start and end are relative to offset, so they are shifted: offset 10, start 2, end 8
        // give 12 to 18.
        return DerivedByteBuf.newInstance(buffer, this, i + i2, this.end + i2);
    }

    @Override
    public final AbstractByteBuf slice() {
        // Covers length() bytes from start.
        return sliceRange(this.start, length());
    }

    @Override
    public final AbstractByteBuf sliceRange(int index, int length) {
        Buffer2 buffer = (Buffer2) this.buffer;
        // The relative index is shifted by offset and then checked against the whole underlying
        // buffer.
        int i = index + this.offset;
        EntryStore entryStore = SlicedByteBuffer.POOL;
        IndexCheck.checkRange(i, length, buffer);
        return SlicedByteBuffer.obtainSlice(buffer, this, i, length);
    }

    @Override
    public final AbstractByteBuf retainedSlice(int index, int length) {
        // Bounds are checked against this view before the offset is applied.
        checkIndex(index, length);
        Buffer2 buffer = (Buffer2) this.buffer;
        int i = index + this.offset;
        return new SlicedBuffer(this.backing, buffer, i, length);
    }

    @Override
    public final boolean isAccessible() {
        return this.backing.hasReadableBytes();
    }

    @Override
    public final int refCount() {
        return this.backing.retainCount();
    }

    @Override
    public final boolean isReleased() {
        return this.backing.isFreed();
    }

    @Override
    public final AbstractByteBuf retain() {
        this.backing.discardReadBytes();
        return this;
    }

    @Override
    public final AbstractByteBuf touchSelf() {
        this.backing.touch();
        return this;
    }

    @Override
    public final AbstractByteBuf touchWith(Object hint) {
        this.backing.touch(hint);
        return this;
    }

    @Override
    public final AbstractByteBuf copy() {
        ensureAccessible();
        Buffer2 buffer = (Buffer2) this.buffer;
        AbstractByteBuf abstractByteBuf = this.backing;
        Buffer2 wrapper = new RetainedByteBufWrapper(abstractByteBuf, buffer);
        int i = this.start;
        int i2 = this.offset;
        // The copy is given the absolute range, computed as in duplicate.
        wrapper.setShortAt(i + i2, this.end + i2);
        return wrapper;
    }
}
