package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;

/**
 * View sharing storage with another buffer while keeping its own reader and writer indexes and
 * marks. Every absolute-index access goes straight to the shared buffer, so writes through any
 * view show in all of them.
 */
public class ForwardingByteBuf extends WrappingBuffer {
    /**
     * This field is typed DataBuffer, but every method casts it to Buffer2. A delegate that is not
     * a Buffer2 therefore fails only at its first use, not here.
     */
    public final DataBuffer buf;

    public ForwardingByteBuf(Buffer2 source) {
        // The indexes are copied from the source once. Later index moves on either side are not
        // shared.
        super(source.writerIndex());
        DataBuffer target;
        int readerIndex = source.readUnsignedMedium();
        int writerIndex = source.getWritableBytes();
        // Unwrap so that chained duplicates share the innermost buffer.
        if (source instanceof ForwardingByteBuf) {
            // The buf of a ForwardingByteBuf was already unwrapped when that view was built, so
            // one step is enough.
            target = ((ForwardingByteBuf) source).buf;
        } else if (source instanceof BufferSliceBase) {
            target = ((BufferSliceBase) source).getDelegate();
        } else {
            target = source;
        }
        this.buf = target;
        // Marks are taken after the indexes are set, so a reset returns to the starting positions,
        // not to zero.
        setIndexes(readerIndex, writerIndex);
        this.readerMark = this.readerIndex;
        this.writerMark = this.writerIndex;
    }

    @Override
    public final DataBuffer ensureCapacity(int minCapacity) {
        ((Buffer2) this.buf).ensureCapacity(minCapacity);
        return this;
    }

    @Override
    public final byte[] array() {
        // This is the shared backing array; changes made through it appear in every view.
        return ((Buffer2) this.buf).array();
    }

    @Override
    public final BufferFactory getAllocator() {
        return ((Buffer2) this.buf).getAllocator();
    }

    @Override
    public final int getCapacityLimit() {
        return ((Buffer2) this.buf).getCapacityLimit();
    }

    @Override
    public final int bufferCount() {
        return ((Buffer2) this.buf).bufferCount();
    }

    @Override
    public final DataBuffer getDelegate() {
        // Returns the shared buffer itself, which is what a further ForwardingByteBuf would unwrap
        // to.
        return (Buffer2) this.buf;
    }

    @Override
    public final ByteOrder order2() {
        return ((Buffer2) this.buf).order2();
    }

    @Override
    public DataBuffer sliceRange(int s, int e) {
        // The slice is taken from the shared buffer and ignores this view's indexes.
        return ((Buffer2) this.buf).sliceRange(s, e);
    }

    @Override
    public final boolean isDirect() {
        return ((Buffer2) this.buf).isDirect();
    }

    @Override
    public final boolean isReadOnly() {
        // Read-only status comes only from the shared buffer; this view adds no restriction of its
        // own.
        return ((Buffer2) this.buf).isReadOnly();
    }

    @Override
    public final ByteBuffer[] nioBuffersRange(int offset, int length) {
        return ((Buffer2) this.buf).nioBuffersRange(offset, length);
    }

    @Override
    public final long getLongValueAt(int index) {
        return ((Buffer2) this.buf).getLongValueAt(index);
    }

    @Override
    public final long getLongAt(int index) {
        return ((Buffer2) this.buf).getLongAt(index);
    }

    @Override
    public final long getLongBE(int index) {
        return ((Buffer2) this.buf).getLongBE(index);
    }

    @Override
    public final long getLongLE(int index) {
        return ((Buffer2) this.buf).getLongLE(index);
    }

    @Override
    public final int capacity() {
        return ((Buffer2) this.buf).capacity();
    }

    @Override
    public final boolean hasArray() {
        return ((Buffer2) this.buf).hasArray();
    }

    /**
     * No index check happens here, so bounds and read-only checks are the shared buffer's. The
     * setters return this view for chaining.
     */
    @Override
    public final DataBuffer setLongAt(int index, long v) {
        ((Buffer2) this.buf).setLongAt(index, v);
        return this;
    }

    @Override
    public final DataBuffer setMediumAt(int index, int v) {
        ((Buffer2) this.buf).setMediumAt(index, v);
        return this;
    }

    @Override
    public final DataBuffer setIntAt(int index, int v) {
        ((Buffer2) this.buf).setIntAt(index, v);
        return this;
    }

    @Override
    public final DataBuffer setShortAt(int index, int v) {
        ((Buffer2) this.buf).setShortAt(index, v);
        return this;
    }

    @Override
    public final void setMediumBE(int index, int v) {
        ((Buffer2) this.buf).setMediumBE(index, v);
    }

    @Override
    public final void setMediumLE(int index, int v) {
        ((Buffer2) this.buf).setMediumLE(index, v);
    }

    @Override
    public final void setShortBE(int index, int v) {
        ((Buffer2) this.buf).setShortBE(index, v);
    }

    @Override
    public final void setLongLE(int index, long v) {
        ((Buffer2) this.buf).setLongLE(index, v);
    }

    @Override
    public final void setIntLE(int index, int v) {
        ((Buffer2) this.buf).setIntLE(index, v);
    }

    @Override
    public final DataBuffer getBufferInto(int sourceIndex, DataBuffer destination, int destinationIndex, int length) {
        ((Buffer2) this.buf).getBufferInto(sourceIndex, destination, destinationIndex, length);
        return this;
    }

    @Override
    public final DataBuffer getBytesInto(int sourceIndex, int length, int destinationIndex, byte[] destination) {
        ((Buffer2) this.buf).getBytesInto(sourceIndex, length, destinationIndex, destination);
        return this;
    }

    @Override
    public final int getBytesToChannel(int index, GatheringByteChannel out, int length) throws IOException {
        // The byte count comes unchanged from the shared buffer and may be less than length.
        return ((Buffer2) this.buf).getBytesToChannel(index, out, length);
    }

    @Override
    public final byte getByteAt(int index) {
        return ((Buffer2) this.buf).getByteAt(index);
    }

    @Override
    public final byte getByteValueAt(int index) {
        return ((Buffer2) this.buf).getByteValueAt(index);
    }

    @Override
    public final int getIntAt(int index) {
        return ((Buffer2) this.buf).getIntAt(index);
    }

    @Override
    public final int getIntLE(int index) {
        return ((Buffer2) this.buf).getIntLE(index);
    }

    @Override
    public final int getMediumBEAt(int index) {
        return ((Buffer2) this.buf).getMediumBEAt(index);
    }

    @Override
    public final int getMediumLEAt(int index) {
        return ((Buffer2) this.buf).getMediumLEAt(index);
    }

    @Override
    public final short getShortAt(int index) {
        return ((Buffer2) this.buf).getShortAt(index);
    }

    @Override
    public final short getShortBE(int index) {
        return ((Buffer2) this.buf).getShortBE(index);
    }

    @Override
    public final short getShortLE(int index) {
        return ((Buffer2) this.buf).getShortLE(index);
    }

    @Override
    public final int getUnsignedByteAt(int index) {
        return ((Buffer2) this.buf).getUnsignedByteAt(index);
    }

    @Override
    public final int getUnsignedMediumLE(int index) {
        return ((Buffer2) this.buf).getUnsignedMediumLE(index);
    }

    @Override
    public final short getUnsignedShortAt(int index) {
        return ((Buffer2) this.buf).getUnsignedShortAt(index);
    }

    @Override
    public final DataBuffer setBuffer(int index, DataBuffer source, int sourceIndex, int length) {
        ((Buffer2) this.buf).setBuffer(index, source, sourceIndex, length);
        return this;
    }

    @Override
    public final int setBytesFromChannel(int index, ScatteringByteChannel in, int length) throws IOException {
        return ((Buffer2) this.buf).setBytesFromChannel(index, in, length);
    }

    @Override
    public final DataBuffer setBytesRange(int destinationIndex, int destinationOffset, int length, byte[] source) {
        ((Buffer2) this.buf).setBytesRange(destinationIndex, destinationOffset, length, source);
        return this;
    }

    @Override
    public final DataBuffer setZero(int index, int length) {
        ((Buffer2) this.buf).setZero(index, length);
        return this;
    }

    @Override
    public final int forEachByte(int startIndex, int length, ByteVisitor processor) {
        return ((Buffer2) this.buf).forEachByte(startIndex, length, processor);
    }

    @Override
    public final long readLongValue() {
        return ((Buffer2) this.buf).readLongValue();
    }
}
