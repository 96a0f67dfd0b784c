/*
 * Presents an AbstractByteBuf as read-only: reads go to the delegate, while its setters, capacity
 * changes and backing-array access throw ReadOnlyBufferException, and the NIO buffers it hands out
 * are read-only views. The constructor strips one ReadOnlyByteBuf or ForwardingByteBuf layer and
 * starts with the source's reader and writer indices. slice and duplicate build further read-only
 * wrappers through that same constructor. Content is shared with the delegate rather than copied,
 * so writes made through the delegate are visible here.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ReadOnlyBufferException;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;

public final class ReadOnlyByteBuf extends WrappingBuffer {
    public final AbstractByteBuf delegate;

    public ReadOnlyByteBuf(AbstractByteBuf buffer) {
        // Max capacity is fixed from the buffer passed in, while capacity is read live from the
        // delegate.
        super(buffer.maxCapacity());
        // Existing wrappers are unwrapped so reads go to the underlying buffer.
        if (!(buffer instanceof ReadOnlyByteBuf) && !(buffer instanceof ForwardingByteBuf)) {
            this.delegate = buffer;
        } else {
            this.delegate = buffer.unwrap();
        }
        // Indices come from the buffer passed in, not from the delegate, so a view built from
        // another view keeps that view's positions.
        setIndex(buffer.readerIndex(), buffer.writerIndex());
    }

    @Override
    public final short getShortBE(int index) {
        // The raw accessors make the same delegate calls as getShort, getShortLE2,
        // getUnsignedMedium, getByte, getInt, getIntLE, getLong and getLongLE.
        return delegate.getShort(index);
    }

    @Override
    public final int ensureWritableCode(int i) {
        // Returns 1 for any size without consulting the delegate, whereas ensureWritable throws.
        return 1;
    }

    @Override
    public final short getShortLE(int index) {
        return delegate.getShortLE(index);
    }

    @Override
    public final int getMediumBE(int index) {
        return delegate.getUnsignedMedium(index);
    }

    @Override
    public final void setByteRaw(int index, int value) {
        // Raw setters reject writes in the same way as setByte and the other setters.
        throw new ReadOnlyBufferException();
    }

    @Override
    public final AbstractByteBuf ensureWritable(int i) {
        throw new ReadOnlyBufferException();
    }

    @Override
    public final void setShortBE(int index, int value) {
        throw new ReadOnlyBufferException();
    }

    @Override
    public final int forEachByte(int index, int length, ByteVisitor visitor) {
        // The visitor sees the delegate's bytes directly; nothing here gives it a way to write
        // them.
        return delegate.forEachByte(index, length, visitor);
    }

    @Override
    public final void setLongBE(int index, long value) {
        throw new ReadOnlyBufferException();
    }

    @Override
    public final byte getByte(int index) {
        return delegate.getByte(index);
    }

    @Override
    public final void setMediumBE(int index, int value) {
        throw new ReadOnlyBufferException();
    }

    @Override
    public final int getBytes(int index, GatheringByteChannel channel, int length) throws IOException {
        // Copying out to a channel only reads, so it is passed through.
        return delegate.getBytes(index, channel, length);
    }

    @Override
    public final void setIntBE(int index, int value) {
        throw new ReadOnlyBufferException();
    }

    @Override
    public final AbstractByteBuf getBytes(int index, int dstIndex, int length, byte[] dst) {
        delegate.getBytes(index, dstIndex, length, dst);
        // Returning this rather than the delegate's result keeps chained calls on the read-only
        // view.
        return this;
    }

    @Override
    public final AbstractByteBuf getBytes(int index, AbstractByteBuf dst, int dstIndex, int length) {
        delegate.getBytes(index, dst, dstIndex, length);
        return this;
    }

    @Override
    public final int getInt(int index) {
        return delegate.getInt(index);
    }

    @Override
    public final AbstractByteBuf setByte(int index, int value) {
        throw new ReadOnlyBufferException();
    }

    @Override
    public final int getIntLE(int index) {
        return delegate.getIntLE(index);
    }

    @Override
    public final int setBytes(int index, ScatteringByteChannel channel, int length) {
        // Filling from a channel would write into this buffer, so it is rejected.
        throw new ReadOnlyBufferException();
    }

    @Override
    public final long getLong(int index) {
        return delegate.getLong(index);
    }

    @Override
    public final AbstractByteBuf setBytes(int index, int srcIndex, int length, byte[] src) {
        throw new ReadOnlyBufferException();
    }

    @Override
    public final long getLongLE(int index) {
        return delegate.getLongLE(index);
    }

    @Override
    public final AbstractByteBuf setBytes(int index, AbstractByteBuf src, int srcIndex, int length) {
        throw new ReadOnlyBufferException();
    }

    @Override
    public final short getShort(int index) {
        return delegate.getShort(index);
    }

    @Override
    public final AbstractByteBuf setShort(int index, int value) {
        throw new ReadOnlyBufferException();
    }

    @Override
    public final short getShortLE2(int index) {
        // Makes the same delegate call as getShortLE.
        return delegate.getShortLE(index);
    }

    @Override
    public final AbstractByteBuf setLong(int index, long value) {
        throw new ReadOnlyBufferException();
    }

    @Override
    public final AbstractByteBuf setMedium(int index, int value) {
        throw new ReadOnlyBufferException();
    }

    @Override
    public final AbstractByteBuf setInt(int index, int value) {
        throw new ReadOnlyBufferException();
    }

    @Override
    public final int getUnsignedMedium(int index) {
        return delegate.getUnsignedMedium(index);
    }

    @Override
    public final boolean hasArray() {
        // Reports no array even when the delegate has one; array and arrayOffset throw to match.
        return false;
    }

    @Override
    public final AbstractByteBuf slice(int index, int length) {
        // The index passes straight to the delegate, and wrapping the slice keeps it read-only.
        return new ReadOnlyByteBuf(delegate.slice(index, length));
    }

    @Override
    public final byte[] array() {
        throw new ReadOnlyBufferException();
    }

    @Override
    public final boolean isDirect() {
        // Directness and the native address are reported unchanged from the delegate.
        return delegate.isDirect();
    }

    @Override
    public final AbstractByteBuf unwrap() {
        return delegate;
    }

    @Override
    public final boolean hasMemoryAddress() {
        return delegate.hasMemoryAddress();
    }

    @Override
    public final int arrayOffset() {
        throw new ReadOnlyBufferException();
    }

    @Override
    public final boolean isReadOnly() {
        return true;
    }

    @Override
    public final AbstractByteBuf asReadOnly() {
        // The view is already read-only, so no new wrapper is made.
        return this;
    }

    @Override
    public final boolean isWritable(int i) {
        return false;
    }

    @Override
    public final int capacity() {
        return delegate.capacity();
    }

    @Override
    public final long memoryAddress() {
        return delegate.memoryAddress();
    }

    @Override
    public final ByteBuffer nioBuffer(int index, int length) {
        // asReadOnlyBuffer shares content with the delegate's buffer but rejects puts.
        return delegate.nioBuffer(index, length).asReadOnlyBuffer();
    }

    @Override
    public final int nioBufferCount() {
        return delegate.nioBufferCount();
    }

    @Override
    public final AbstractByteBuf capacity(int i) {
        throw new ReadOnlyBufferException();
    }

    @Override
    public final BufferAllocator alloc() {
        return delegate.alloc();
    }

    @Override
    public final ByteBuffer[] nioBuffers(int index, int length) {
        // Only writable buffers are replaced and read-only ones are kept; the returned array is
        // updated in place.
        ByteBuffer[] buffers = delegate.nioBuffers(index, length);
        for (int i = 0; i < buffers.length; i++) {
            ByteBuffer byteBuffer = buffers[i];
            if (!byteBuffer.isReadOnly()) {
                buffers[i] = byteBuffer.asReadOnlyBuffer();
            }
        }
        return buffers;
    }

    @Override
    public final ByteOrder order() {
        return delegate.order();
    }

    @Override
    public final byte getByteRaw(int index) {
        return delegate.getByte(index);
    }

    @Override
    public final int getIntBE(int index) {
        return delegate.getInt(index);
    }

    @Override
    public final AbstractByteBuf duplicate() {
        // Passing this makes the constructor unwrap to the delegate and copy this view's current
        // indices.
        return new ReadOnlyByteBuf(this);
    }

    @Override
    public final int getIntLERaw(int index) {
        return delegate.getIntLE(index);
    }

    @Override
    public final long getLongRaw(int index) {
        return delegate.getLong(index);
    }

    @Override
    public final long getLongLERaw(int index) {
        return delegate.getLongLE(index);
    }
}
