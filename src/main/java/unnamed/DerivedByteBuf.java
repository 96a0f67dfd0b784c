/*
 * A view that owns no storage. Its own state is only the reader and writer indexes and their
 * marks; reads, writes, capacity queries and NIO exports all go to unwrap(). Derived views keep
 * the same delegate: retainedDuplicate takes a fresh pooled instance, retainedSlice takes one from
 * SlicedByteBuffer's pool after a bounds check, and duplicate builds a RetainedByteBufWrapper.
 * Methods that return AbstractByteBuf return this view rather than the delegate, so call chains
 * stay on the view.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;

/**
 * A pooled view over a delegate buffer. Nearly every accessor forwards to unwrap() with the
 * index unchanged, so indexes are those of the delegate. Instances come from POOL through
 * newInstance, not from the constructor.
 */
public final class DerivedByteBuf extends BufferSliceBase {
    /**
     * newInstance casts this pool to ForwardingHandler and casts each object taken from it to
     * DerivedByteBuf.
     */
    public static final ActionRunner POOL = new ActionRunner(new Handle(9));

    @Override
    public final short getShort(int index) {
        return unwrap().getShort(index);
    }

    @Override
    public final short getShortLE2(int index) {
        // Makes the same delegate call as getShortLE; both names give the little-endian value.
        return unwrap().getShortLE(index);
    }

    @Override
    public final int getUnsignedMedium(int index) {
        return unwrap().getUnsignedMedium(index);
    }

    @Override
    public final void setShortBE(int index, int i) {
        // The BE setters return nothing; setShort, setInt and the other setters below make the
        // same delegate call and return this.
        unwrap().setShort(index, i);
    }

    @Override
    public final void setMediumBE(int index, int i) {
        unwrap().setMedium(index, i);
    }

    @Override
    public final int forEachByte(int index, int length, ByteVisitor byteProcessor) {
        // The returned index is in delegate coordinates, which are this view's coordinates too.
        return unwrap().forEachByte(index, length, byteProcessor);
    }

    @Override
    public final void setLongBE(int index, long value) {
        unwrap().setLong(index, value);
    }

    @Override
    public final byte getByte(int index) {
        return unwrap().getByte(index);
    }

    @Override
    public final void setIntBE(int index, int i) {
        unwrap().setInt(index, i);
    }

    @Override
    public final int getBytes(int index, GatheringByteChannel gatheringByteChannel, int length) throws IOException {
        return unwrap().getBytes(index, gatheringByteChannel, length);
    }

    @Override
    public final void setByteRaw(int index, int i) {
        unwrap().setByte(index, i);
    }

    @Override
    public final AbstractByteBuf setBytes(int index, int sourceStartIndex, int length, byte[] bytes) {
        unwrap().setBytes(index, sourceStartIndex, length, bytes);
        return this;
    }

    @Override
    public final AbstractByteBuf setBytes(int index, AbstractByteBuf byteBuf, int sourceStartIndex, int length) {
        unwrap().setBytes(index, byteBuf, sourceStartIndex, length);
        return this;
    }

    @Override
    public final int getIntLERaw(int index) {
        return unwrap().getIntLE(index);
    }

    @Override
    public final AbstractByteBuf retainedDuplicate() {
        // This view's readerIndex and writerIndex become newInstance's offset and length
        // arguments, and this view becomes the wrapped parent.
        return newInstance(unwrap(), this, this.readerIndex, this.writerIndex);
    }

    @Override
    public final AbstractByteBuf setZero(int index, int length) {
        unwrap().setZero(index, length);
        return this;
    }

    @Override
    public final int getInt(int index) {
        return unwrap().getInt(index);
    }

    @Override
    public final int setBytes(int index, ScatteringByteChannel scatteringByteChannel, int length) throws IOException {
        return unwrap().setBytes(index, scatteringByteChannel, length);
    }

    @Override
    public final long getLong(int index) {
        return unwrap().getLong(index);
    }

    @Override
    public final AbstractByteBuf getBytes(int index, int destinationOffset, int length, byte[] bytes) {
        unwrap().getBytes(index, destinationOffset, length, bytes);
        return this;
    }

    @Override
    public final long getLongLE(int index) {
        return unwrap().getLongLE(index);
    }

    @Override
    public final AbstractByteBuf getBytes(int index, AbstractByteBuf byteBuf, int dstIndex, int length) {
        unwrap().getBytes(index, byteBuf, dstIndex, length);
        return this;
    }

    @Override
    public final short getShortBE(int index) {
        return unwrap().getShort(index);
    }

    @Override
    public final AbstractByteBuf setMedium(int index, int i) {
        unwrap().setMedium(index, i);
        return this;
    }

    @Override
    public final short getShortLE(int index) {
        return unwrap().getShortLE(index);
    }

    @Override
    public final AbstractByteBuf setLong(int index, long value) {
        unwrap().setLong(index, value);
        return this;
    }

    @Override
    public final AbstractByteBuf setInt(int index, int i) {
        unwrap().setInt(index, i);
        return this;
    }

    @Override
    public final AbstractByteBuf setShort(int index, int value) {
        unwrap().setShort(index, value);
        return this;
    }

    @Override
    public final AbstractByteBuf retainedSlice(int index, int length) {
        AbstractByteBuf delegate = unwrap();
        Object slicePool = SlicedByteBuffer.POOL;
        // Index and length are checked against the delegate, not against this view's reader and
        // writer index.
        IndexCheck.checkSliceIndex(index, length, delegate);
        // The slice reads the delegate directly and records this view as its parent, so its calls
        // do not pass through this object.
        return SlicedByteBuffer.obtainSlice(delegate, this, index, length);
    }

    @Override
    public final int getMediumLERaw(int index) {
        // Returns the unsigned little-endian medium, so the value is never negative.
        return unwrap().getUnsignedMediumLE(index);
    }

    @Override
    public final int capacity() {
        // Reports the whole delegate's capacity; a view does not report a smaller size.
        return unwrap().capacity();
    }

    @Override
    public final int maxCapacity() {
        return unwrap().maxCapacity();
    }

    @Override
    public final long memoryAddress() {
        // The delegate's address is returned with no offset added, matching the unshifted indexes.
        return unwrap().memoryAddress();
    }

    @Override
    public final ByteBuffer nioBuffer(int index, int length) {
        return unwrap().nioBuffer(index, length);
    }

    @Override
    public final AbstractByteBuf capacity(int i) {
        // Resizes the delegate itself, and every other view over the same delegate sees the
        // change.
        unwrap().adjustCapacity(i);
        return this;
    }

    @Override
    public final ByteBuffer[] nioBuffers(int index, int length) {
        return unwrap().nioBuffers(index, length);
    }

    @Override
    public final byte getByteRaw(int index) {
        return unwrap().getByte(index);
    }

    @Override
    public final int getIntBE(int index) {
        return unwrap().getInt(index);
    }

    @Override
    public final int getIntLE(int index) {
        return unwrap().getIntLE(index);
    }

    @Override
    public final long getLongRaw(int index) {
        return unwrap().getLong(index);
    }

    @Override
    public final long getLongLERaw(int index) {
        return unwrap().getLongLE(index);
    }

    @Override
    public final AbstractByteBuf duplicate() {
        // The view must still be accessible. The wrapper then gets this view's reader and writer
        // index.
        ensureAccessible();
        // Unlike retainedDuplicate, this does not draw from POOL.
        AbstractByteBuf retainedByteBufWrapper = new RetainedByteBufWrapper(this, unwrap());
        retainedByteBufWrapper.setIndex(this.readerIndex, this.writerIndex);
        return retainedByteBufWrapper;
    }

    public DerivedByteBuf(ValueObserver baseLease) {
        super(baseLease);
    }

    /**
     * unwrapped is the buffer that is read and written; wrapped is the view it derives from. init
     * takes unwrapped.maxCapacity() as its last argument.
     */
    public static DerivedByteBuf newInstance(AbstractByteBuf unwrapped, AbstractByteBuf wrapped, int offset, int length) {
        DerivedByteBuf buf = (DerivedByteBuf) ((ForwardingHandler) POOL.pool).get();
        // maxCapacity comes from the unwrapped buffer, so the view can grow no further than its
        // delegate.
        buf.init(unwrapped, wrapped, offset, length, unwrapped.maxCapacity());
        // The marks record the reader and writer index exactly as init left them.
        buf.markedReaderIndex = buf.readerIndex;
        buf.markedWriterIndex = buf.writerIndex;
        return buf;
    }

    @Override
    public final int arrayOffset() {
        // Returns the delegate's backing-array offset unchanged.
        return unwrap().arrayOffset();
    }
}
