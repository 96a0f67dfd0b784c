/*
 * Gives a second set of reader and writer indices and marks over another buffer's bytes, while the
 * capacity, byte order, array, memory address and all content reads and writes are forwarded to
 * the buffer held in buf. The constructor copies the source's current indices and then unwraps the
 * source, so a view made from another view or from a slice points at that inner buffer rather than
 * forming a chain. Every absolute-index get and set goes straight to buf and leaves this view's
 * own indices unchanged. Setters that return a buffer return this view, so chained calls stay on
 * the view.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;

public class ForwardingByteBuf extends WrappingBuffer {
    /**
     * The buffer that holds the bytes; a view of a view points straight at the innermost one.
     */
    public final AbstractByteBuf buf;

    /**
     * The reader and writer indices are read from the source itself before unwrapping, so the view
     * starts at the source's positions and not at those of the buffer it ends up pointing to.
     */
    public ForwardingByteBuf(AbstractByteBuf source) {
        // The maximum capacity also comes from the source as given, not from the unwrapped target.
        super(source.maxCapacity());
        AbstractByteBuf target;
        int readerIndex = source.readerIndex();
        int writerIndex = source.writerIndex();
        // Unwrap so that chained duplicates share the innermost buffer.
        if (source instanceof ForwardingByteBuf) {
            target = ((ForwardingByteBuf) source).buf;
        } else if (source instanceof BufferSliceBase) {
            // For a slice, the target is whatever that slice's unwrap() returns.
            target = ((BufferSliceBase) source).unwrap();
        } else {
            target = source;
        }
        this.buf = target;
        // This runs only after buf is assigned, because this view's capacity() and the other
        // forwarded members read buf.
        setIndex(readerIndex, writerIndex);
        // Both marks start at the copied indices, so resetting a mark before any new mark is set
        // returns the view to where it was created.
        this.markedReaderIndex = this.readerIndex;
        this.markedWriterIndex = this.writerIndex;
    }

    /**
     * Resizing acts on the shared inner buffer, so every other view over it sees the new capacity;
     * the return value is this view, not the inner buffer.
     */
    @Override
    public final AbstractByteBuf capacity(int minCapacity) {
        ((AbstractByteBuf) this.buf).adjustCapacity(minCapacity);
        return this;
    }

    @Override
    public final byte[] array() {
        return ((AbstractByteBuf) this.buf).array();
    }

    @Override
    public final BufferAllocator alloc() {
        return ((AbstractByteBuf) this.buf).alloc();
    }

    @Override
    public final int arrayOffset() {
        return ((AbstractByteBuf) this.buf).arrayOffset();
    }

    @Override
    public final int nioBufferCount() {
        return ((AbstractByteBuf) this.buf).nioBufferCount();
    }

    /**
     * This returns the innermost buffer, never the ForwardingByteBuf or the slice that was passed
     * to the constructor.
     */
    @Override
    public final AbstractByteBuf unwrap() {
        return (AbstractByteBuf) this.buf;
    }

    @Override
    public final ByteOrder order() {
        return ((AbstractByteBuf) this.buf).order();
    }

    /**
     * The slice is taken from the inner buffer, so s and e index that buffer and the result does
     * not refer back to this view.
     */
    @Override
    public AbstractByteBuf slice(int s, int e) {
        return ((AbstractByteBuf) this.buf).slice(s, e);
    }

    @Override
    public final boolean isDirect() {
        return ((AbstractByteBuf) this.buf).isDirect();
    }

    @Override
    public final boolean isReadOnly() {
        return ((AbstractByteBuf) this.buf).isReadOnly();
    }

    @Override
    public final ByteBuffer[] nioBuffers(int offset, int length) {
        return ((AbstractByteBuf) this.buf).nioBuffers(offset, length);
    }

    /**
     * The Raw and BE accessors have no separate path: each one calls the ordinary accessor of the
     * inner buffer, here getLongLE, so it gets whatever bounds checks that accessor applies.
     */
    @Override
    public final long getLongLERaw(int index) {
        return ((AbstractByteBuf) this.buf).getLongLE(index);
    }

    @Override
    public final long getLong(int index) {
        return ((AbstractByteBuf) this.buf).getLong(index);
    }

    @Override
    public final long getLongRaw(int index) {
        return ((AbstractByteBuf) this.buf).getLong(index);
    }

    @Override
    public final long getLongLE(int index) {
        return ((AbstractByteBuf) this.buf).getLongLE(index);
    }

    @Override
    public final int capacity() {
        return ((AbstractByteBuf) this.buf).capacity();
    }

    @Override
    public final boolean hasArray() {
        return ((AbstractByteBuf) this.buf).hasArray();
    }

    /**
     * The write lands in the shared bytes at the absolute index; the view's writer index is not
     * moved, and the view itself is returned.
     */
    @Override
    public final AbstractByteBuf setLong(int index, long v) {
        ((AbstractByteBuf) this.buf).setLong(index, v);
        return this;
    }

    @Override
    public final AbstractByteBuf setMedium(int index, int v) {
        ((AbstractByteBuf) this.buf).setMedium(index, v);
        return this;
    }

    @Override
    public final AbstractByteBuf setInt(int index, int v) {
        ((AbstractByteBuf) this.buf).setInt(index, v);
        return this;
    }

    @Override
    public final AbstractByteBuf setShort(int index, int v) {
        ((AbstractByteBuf) this.buf).setShort(index, v);
        return this;
    }

    /**
     * The void BE setters also go through the inner buffer's default-order setters, here
     * setMedium.
     */
    @Override
    public final void setMediumBE(int index, int v) {
        ((AbstractByteBuf) this.buf).setMedium(index, v);
    }

    @Override
    public final void setByteRaw(int index, int v) {
        ((AbstractByteBuf) this.buf).setByte(index, v);
    }

    @Override
    public final void setShortBE(int index, int v) {
        ((AbstractByteBuf) this.buf).setShort(index, v);
    }

    @Override
    public final void setLongBE(int index, long v) {
        ((AbstractByteBuf) this.buf).setLong(index, v);
    }

    @Override
    public final void setIntBE(int index, int v) {
        ((AbstractByteBuf) this.buf).setInt(index, v);
    }

    /**
     * The copy reads the inner buffer at the absolute sourceIndex; this view's reader index stays
     * where it is.
     */
    @Override
    public final AbstractByteBuf getBytes(int sourceIndex, AbstractByteBuf destination, int destinationIndex, int length) {
        ((AbstractByteBuf) this.buf).getBytes(sourceIndex, destination, destinationIndex, length);
        return this;
    }

    @Override
    public final AbstractByteBuf getBytes(int sourceIndex, int length, int destinationIndex, byte[] destination) {
        ((AbstractByteBuf) this.buf).getBytes(sourceIndex, length, destinationIndex, destination);
        return this;
    }

    /**
     * The returned count is the number of bytes the inner buffer wrote to the channel.
     */
    @Override
    public final int getBytes(int index, GatheringByteChannel out, int length) throws IOException {
        return ((AbstractByteBuf) this.buf).getBytes(index, out, length);
    }

    @Override
    public final byte getByte(int index) {
        return ((AbstractByteBuf) this.buf).getByte(index);
    }

    @Override
    public final byte getByteRaw(int index) {
        return ((AbstractByteBuf) this.buf).getByte(index);
    }

    @Override
    public final int getInt(int index) {
        return ((AbstractByteBuf) this.buf).getInt(index);
    }

    @Override
    public final int getIntLE(int index) {
        return ((AbstractByteBuf) this.buf).getIntLE(index);
    }

    /**
     * getMediumBE returns the inner buffer's unsigned medium, so the 24-bit value is never
     * sign-extended, for example 0xFFFFFF comes back as 16777215.
     */
    @Override
    public final int getMediumBE(int index) {
        return ((AbstractByteBuf) this.buf).getUnsignedMedium(index);
    }

    /**
     * The LE Raw medium read likewise maps to the unsigned little-endian read.
     */
    @Override
    public final int getMediumLERaw(int index) {
        return ((AbstractByteBuf) this.buf).getUnsignedMediumLE(index);
    }

    @Override
    public final short getShort(int index) {
        return ((AbstractByteBuf) this.buf).getShort(index);
    }

    @Override
    public final short getShortBE(int index) {
        return ((AbstractByteBuf) this.buf).getShort(index);
    }

    @Override
    public final short getShortLE(int index) {
        return ((AbstractByteBuf) this.buf).getShortLE(index);
    }

    @Override
    public final int getIntBE(int index) {
        return ((AbstractByteBuf) this.buf).getInt(index);
    }

    @Override
    public final int getUnsignedMediumLE(int index) {
        return ((AbstractByteBuf) this.buf).getUnsignedMediumLE(index);
    }

    /**
     * getShortLE2 returns the same result as getShortLE.
     */
    @Override
    public final short getShortLE2(int index) {
        return ((AbstractByteBuf) this.buf).getShortLE(index);
    }

    @Override
    public final AbstractByteBuf setBytes(int index, AbstractByteBuf source, int sourceIndex, int length) {
        ((AbstractByteBuf) this.buf).setBytes(index, source, sourceIndex, length);
        return this;
    }

    /**
     * The returned count is whatever the inner buffer reports as read from the channel into the
     * shared bytes.
     */
    @Override
    public final int setBytes(int index, ScatteringByteChannel in, int length) throws IOException {
        return ((AbstractByteBuf) this.buf).setBytes(index, in, length);
    }

    @Override
    public final AbstractByteBuf setBytes(int destinationIndex, int destinationOffset, int length, byte[] source) {
        ((AbstractByteBuf) this.buf).setBytes(destinationIndex, destinationOffset, length, source);
        return this;
    }

    @Override
    public final AbstractByteBuf setZero(int index, int length) {
        ((AbstractByteBuf) this.buf).setZero(index, length);
        return this;
    }

    /**
     * The index returned is the one the inner buffer's scan reports, in that buffer's index space.
     */
    @Override
    public final int forEachByte(int startIndex, int length, ByteVisitor processor) {
        return ((AbstractByteBuf) this.buf).forEachByte(startIndex, length, processor);
    }

    /**
     * The address is that of the inner buffer's memory, and it is only meaningful when
     * hasMemoryAddress() is true there.
     */
    @Override
    public final long memoryAddress() {
        return ((AbstractByteBuf) this.buf).memoryAddress();
    }

    @Override
    public final boolean hasMemoryAddress() {
        return ((AbstractByteBuf) this.buf).hasMemoryAddress();
    }
}
