package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;

/**
 * A pooled view over a delegate buffer. Nearly every accessor forwards to getDelegate() with the
 * index unchanged, so indexes are those of the delegate. Instances come from POOL through
 * newInstance, not from the constructor.
 */
public final class DerivedByteBuf extends BufferSliceBase {
    public static final EntryStore POOL = new EntryStore(new Handle(9));

    @Override
    public final short getShort(int index) {
        return getDelegate().getShort(index);
    }

    @Override
    public final short getUnsignedShort(int index) {
        return getDelegate().getUnsignedShort(index);
    }

    @Override
    public final int getMedium(int index) {
        return getDelegate().getMedium(index);
    }

    @Override
    public final void setShort(int index, int i) {
        getDelegate().setShort(index, i);
    }

    @Override
    public final void setMedium(int index, int i) {
        getDelegate().setMedium(index, i);
    }

    @Override
    public final int forEachByte(int index, int length, ByteProcessor byteProcessor) {
        return getDelegate().forEachByte(index, length, byteProcessor);
    }

    @Override
    public final void setLong(int index, long value) {
        getDelegate().setLong(index, value);
    }

    @Override
    public final byte getByte(int index) {
        return getDelegate().getByte(index);
    }

    @Override
    public final void setInt(int index, int i) {
        getDelegate().setInt(index, i);
    }

    @Override
    public final int getBytes(int index, GatheringByteChannel gatheringByteChannel, int length) throws IOException {
        return getDelegate().getBytes(index, gatheringByteChannel, length);
    }

    @Override
    public final void setByte(int index, int i) {
        getDelegate().setByte(index, i);
    }

    /**
     * Setters and bulk copies return this view, not the delegate, so chained calls stay on the
     * view.
     */
    @Override
    public final AbstractByteBuf setBytesRange(int index, int sourceStartIndex, int length, byte[] bytes) {
        getDelegate().setBytesRange(index, sourceStartIndex, length, bytes);
        return this;
    }

    @Override
    public final AbstractByteBuf setBuffer(int index, AbstractByteBuf byteBuf, int sourceStartIndex, int length) {
        getDelegate().setBuffer(index, byteBuf, sourceStartIndex, length);
        return this;
    }

    @Override
    public final int indexOf(int index) {
        return getDelegate().indexOf(index);
    }

    @Override
    public final AbstractByteBuf duplicate() {
        // Shares the delegate and keeps this view's offset and length. The writer index comes from
        // the delegate.
        return newInstance(getDelegate(), this, this.offset, this.length);
    }

    @Override
    public final AbstractByteBuf sliceRange(int index, int length) {
        getDelegate().sliceRange(index, length);
        return this;
    }

    @Override
    public final int getUnsignedByte(int index) {
        return getDelegate().getUnsignedByte(index);
    }

    @Override
    public final int setBytesFromChannel(int index, ScatteringByteChannel scatteringByteChannel, int length) throws IOException {
        return getDelegate().setBytesFromChannel(index, scatteringByteChannel, length);
    }

    @Override
    public final long getLong(int index) {
        return getDelegate().getLong(index);
    }

    @Override
    public final AbstractByteBuf getBytesInto(int index, int destinationOffset, int length, byte[] bytes) {
        getDelegate().getBytesInto(index, destinationOffset, length, bytes);
        return this;
    }

    @Override
    public final long getLongLE(int index) {
        return getDelegate().getLongLE(index);
    }

    @Override
    public final AbstractByteBuf getBufferInto(int index, AbstractByteBuf byteBuf, int dstIndex, int length) {
        getDelegate().getBufferInto(index, byteBuf, dstIndex, length);
        return this;
    }

    @Override
    public final short getShortAt(int index) {
        return getDelegate().getShortAt(index);
    }

    @Override
    public final AbstractByteBuf setMediumAt(int index, int i) {
        getDelegate().setMediumAt(index, i);
        return this;
    }

    @Override
    public final short getUnsignedShortAt(int index) {
        return getDelegate().getUnsignedShortAt(index);
    }

    @Override
    public final AbstractByteBuf setLongAt(int index, long value) {
        getDelegate().setLongAt(index, value);
        return this;
    }

    @Override
    public final AbstractByteBuf setIntAt(int index, int i) {
        getDelegate().setIntAt(index, i);
        return this;
    }

    @Override
    public final AbstractByteBuf setShortLEAt(int index, int value) {
        getDelegate().setShortLEAt(index, value);
        return this;
    }

    @Override
    public final AbstractByteBuf sliceRetained(int index, int length) {
        // Bounds are checked against the delegate, not this view, before a pooled slice is
        // obtained.
        Buffer2 delegate = getDelegate();
        EntryStore slicePool = SlicedByteBuffer.POOL;
        IndexCheck.checkRange(index, length, delegate);
        return SlicedByteBuffer.obtainSlice(delegate, this, index, length);
    }

    @Override
    public final int getMediumLEAt(int index) {
        return getDelegate().getMediumLEAt(index);
    }

    @Override
    public final int capacity() {
        return getDelegate().capacity();
    }

    @Override
    public final int maxCapacity() {
        return getDelegate().maxCapacity();
    }

    @Override
    public final long memoryAddress() {
        return getDelegate().memoryAddress();
    }

    @Override
    public final ByteBuffer nioBuffer(int index, int length) {
        return getDelegate().nioBuffer(index, length);
    }

    @Override
    public final AbstractByteBuf ensureCapacity(int i) {
        getDelegate().ensureCapacity(i);
        return this;
    }

    @Override
    public final ByteBuffer[] nioBuffers(int index, int length) {
        return getDelegate().nioBuffers(index, length);
    }

    @Override
    public final byte getByteAt(int index) {
        return getDelegate().getByteAt(index);
    }

    @Override
    public final int getUnsignedByteAt(int index) {
        return getDelegate().getUnsignedByteAt(index);
    }

    @Override
    public final int getIntAt(int index) {
        return getDelegate().getIntAt(index);
    }

    @Override
    public final long getLongAt(int index) {
        return getDelegate().getLongAt(index);
    }

    @Override
    public final long getLongLEAt(int index) {
        return getDelegate().getLongLEAt(index);
    }

    @Override
    public final AbstractByteBuf slice() {
        // Indexes on this view are cleared first. The wrapper then gets this view's offset and
        // length as its indexes.
        clearIndexes();
        Buffer2 retainedByteBufWrapper = new RetainedByteBufWrapper(this, getDelegate());
        retainedByteBufWrapper.setIndexes(this.offset, this.length);
        return retainedByteBufWrapper;
    }

    public DerivedByteBuf(BaseLease baseLease) {
        super(baseLease);
    }

    /**
     * unwrapped is the buffer that is read and written; wrapped is the view it derives from. init
     * takes unwrapped.writerIndex() as its last argument.
     */
    public static DerivedByteBuf newInstance(Buffer2 unwrapped, Buffer2 wrapped, int offset, int length) {
        // The cast relies on POOL's recycler producing DerivedByteBuf instances.
        DerivedByteBuf buf = (DerivedByteBuf) ((ObjectRecycler) POOL.recycler).acquire();
        buf.init(unwrapped, wrapped, offset, length, unwrapped.writerIndex());
        // baseOffset and baseLength record the offset and length exactly as init left them.
        buf.baseOffset = buf.offset;
        buf.baseLength = buf.length;
        return buf;
    }
}
