package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;
import java.nio.charset.Charset;

/**
 * A buffer that hands every call on to buf, which holds the bytes, indexes and reference count.
 * Subclasses change single calls.
 */
public class WrappedBuffer extends AbstractByteBuf {
    public final AbstractByteBuf buf;

    public WrappedBuffer(AbstractByteBuf buf) {
        Utils.requireNonNull(buf, "buf");
        this.buf = buf;
    }

    @Override
    public int refCount() {
        return buf.refCount();
    }

    @Override
    public boolean release() {
        return buf.release();
    }

    @Override
    public boolean isAccessible() {
        return buf.isAccessible();
    }

    @Override
    public boolean isReadOnly() {
        return buf.isReadOnly();
    }

    @Override
    public boolean isContiguous() {
        return buf.isContiguous();
    }

    @Override
    public int readInt() {
        return buf.readInt();
    }

    @Override
    public int getInt(int index) {
        return buf.getInt(index);
    }

    @Override
    public AbstractByteBuf setReaderIndex(int value) {
        buf.setReaderIndex(value);
        return this;
    }

    @Override
    public short readShort() {
        return buf.readShort();
    }

    @Override
    public AbstractByteBuf setWriterIndex(int value) {
        buf.setWriterIndex(value);
        return this;
    }

    @Override
    public AbstractByteBuf adjustCapacity(int newCapacity) {
        buf.adjustCapacity(newCapacity);
        return this;
    }

    @Override
    public short readUnsignedByte() {
        return buf.readUnsignedByte();
    }

    @Override
    public int forEachByte(int index, int length, ByteVisitor visitor) {
        return buf.forEachByte(index, length, visitor);
    }

    @Override
    public long readLong() {
        return buf.readLong();
    }

    @Override
    public byte getByte(int index) {
        return buf.getByte(index);
    }

    @Override
    public int readIntLE() {
        return buf.readIntLE();
    }

    @Override
    public int getBytes(int index, GatheringByteChannel out, int length) throws IOException {
        return buf.getBytes(index, out, length);
    }

    @Override
    public int readMedium() {
        return buf.readMedium();
    }

    @Override
    public int readUnsignedMedium() {
        return buf.readUnsignedMedium();
    }

    @Override
    public AbstractByteBuf getBytes(int index, int dstIndex, int length, byte[] dst) {
        buf.getBytes(index, dstIndex, length, dst);
        return this;
    }

    @Override
    public int readUnsignedShort() {
        return buf.readUnsignedShort();
    }

    @Override
    public AbstractByteBuf getBytes(int index, AbstractByteBuf dst, int dstIndex, int length) {
        buf.getBytes(index, dst, dstIndex, length);
        return this;
    }

    @Override
    public AbstractByteBuf ensureWritable(int minWritableBytes) {
        buf.ensureWritable(minWritableBytes);
        return this;
    }

    @Override
    public AbstractByteBuf getBytes(int index, byte[] dst) {
        buf.getBytes(index, dst);
        return this;
    }

    @Override
    public AbstractByteBuf clearIndexes() {
        buf.clearIndexes();
        return this;
    }

    @Override
    public int getIntLE(int index) {
        return buf.getIntLE(index);
    }

    @Override
    public AbstractByteBuf markReaderIndex() {
        buf.markReaderIndex();
        return this;
    }

    @Override
    public AbstractByteBuf resetReaderIndex() {
        buf.resetReaderIndex();
        return this;
    }

    @Override
    public AbstractByteBuf setIndex(int readerIndex, int writerIndex) {
        buf.setIndex(readerIndex, writerIndex);
        return this;
    }

    @Override
    public int getMedium(int index) {
        return buf.getMedium(index);
    }

    @Override
    public int setBytes(int index, ScatteringByteChannel in, int length) throws IOException {
        return buf.setBytes(index, in, length);
    }

    @Override
    public long getLong(int index) {
        return buf.getLong(index);
    }

    @Override
    public AbstractByteBuf setBytes(int index, int srcIndex, int length, byte[] src) {
        buf.setBytes(index, srcIndex, length, src);
        return this;
    }

    @Override
    public long getLongLE(int index) {
        return buf.getLongLE(index);
    }

    @Override
    public AbstractByteBuf setBytes(int index, AbstractByteBuf src, int srcIndex, int length) {
        buf.setBytes(index, src, srcIndex, length);
        return this;
    }

    @Override
    public int getUnsignedMedium(int index) {
        return buf.getUnsignedMedium(index);
    }

    @Override
    public AbstractByteBuf setByte(int index, int value) {
        buf.setByte(index, value);
        return this;
    }

    @Override
    public short getShort(int index) {
        return buf.getShort(index);
    }

    @Override
    public AbstractByteBuf setShort(int index, int value) {
        buf.setShort(index, value);
        return this;
    }

    @Override
    public short getShortLE(int index) {
        return buf.getShortLE(index);
    }

    @Override
    public AbstractByteBuf setLong(int index, long value) {
        buf.setLong(index, value);
        return this;
    }

    @Override
    public short getUnsignedByte(int index) {
        return buf.getUnsignedByte(index);
    }

    @Override
    public AbstractByteBuf setMedium(int index, int value) {
        buf.setMedium(index, value);
        return this;
    }

    @Override
    public long getUnsignedInt(int index) {
        return buf.getUnsignedInt(index);
    }

    @Override
    public AbstractByteBuf setInt(int index, int value) {
        buf.setInt(index, value);
        return this;
    }

    @Override
    public long getUnsignedIntLE(int index) {
        return buf.getUnsignedIntLE(index);
    }

    @Override
    public AbstractByteBuf setZero(int index, int length) {
        buf.setZero(index, length);
        return this;
    }

    @Override
    public int getUnsignedShort(int index) {
        return buf.getUnsignedShort(index);
    }

    @Override
    public AbstractByteBuf readBytes(int length) {
        return buf.readBytes(length);
    }

    @Override
    public int getUnsignedShortLE(int index) {
        return buf.getUnsignedShortLE(index);
    }

    @Override
    public AbstractByteBuf discardReadBytes() {
        buf.discardReadBytes();
        return this;
    }

    @Override
    public boolean isDirect() {
        return buf.isDirect();
    }

    @Override
    public AbstractByteBuf slice(int index, int length) {
        return buf.slice(index, length);
    }

    @Override
    public byte[] array() {
        return buf.array();
    }

    @Override
    public boolean hasArray() {
        return buf.hasArray();
    }

    @Override
    public String toString(int index, int length, Charset charset) {
        return buf.toString(index, length, charset);
    }

    @Override
    public int indexOf(int fromIndex, int toIndex, byte value) {
        return buf.indexOf(fromIndex, toIndex, value);
    }

    @Override
    public String toString(Charset charset) {
        return buf.toString(charset);
    }

    @Override
    public ByteBuffer internalNioBuffer(int index, int length) {
        return buf.internalNioBuffer(index, length);
    }

    @Override
    public AbstractByteBuf copy() {
        return buf.copy();
    }

    @Override
    public int writableBytes() {
        return buf.writableBytes();
    }

    @Override
    public boolean equals(Object obj) {
        return buf.equals(obj);
    }

    @Override
    public AbstractByteBuf sliceFrom(int relative) {
        return buf.sliceFrom(relative);
    }

    @Override
    public boolean isReadable() {
        return buf.isReadable();
    }

    @Override
    public int writeBytes(ScatteringByteChannel in, int length) throws IOException {
        return buf.writeBytes(in, length);
    }

    @Override
    public int capacity() {
        return buf.capacity();
    }

    @Override
    public boolean isWritable() {
        return buf.isWritable();
    }

    @Override
    public AbstractByteBuf writeBufferRange(int srcIndex, int length, AbstractByteBuf src) {
        buf.writeBufferRange(srcIndex, length, src);
        return this;
    }

    @Override
    public int hashCode() {
        return buf.hashCode();
    }

    @Override
    public AbstractByteBuf unwrap() {
        return buf.unwrap();
    }

    @Override
    public boolean hasMemoryAddress() {
        return buf.hasMemoryAddress();
    }

    @Override
    public AbstractByteBuf writeBufferAt(int index, AbstractByteBuf src) {
        buf.writeBufferAt(index, src);
        return this;
    }

    @Override
    public boolean isReadable(int size) {
        return buf.isReadable(size);
    }

    @Override
    public AbstractByteBuf writeBuffer(AbstractByteBuf src) {
        buf.writeBuffer(src);
        return this;
    }

    @Override
    public int readerIndex() {
        return buf.readerIndex();
    }

    @Override
    public AbstractByteBuf writeBytes(byte[] src) {
        buf.writeBytes(src);
        return this;
    }

    @Override
    public int maxCapacity() {
        return buf.maxCapacity();
    }

    @Override
    public AbstractByteBuf writeBytes(byte[] src, int srcIndex, int length) {
        buf.writeBytes(src, srcIndex, length);
        return this;
    }

    @Override
    public int writerIndex() {
        return buf.writerIndex();
    }

    @Override
    public AbstractByteBuf skipBytes(int length) {
        buf.skipBytes(length);
        return this;
    }

    @Override
    public long memoryAddress() {
        return buf.memoryAddress();
    }

    @Override
    public int writeCharSequence(CharSequence sequence, Charset charset) {
        return buf.writeCharSequence(sequence, charset);
    }

    @Override
    public ByteBuffer nioBuffer() {
        return buf.nioBuffer();
    }

    @Override
    public AbstractByteBuf writeByte(int value) {
        buf.writeByte(value);
        return this;
    }

    @Override
    public ByteBuffer nioBuffer(int index, int length) {
        return buf.nioBuffer(index, length);
    }

    @Override
    public AbstractByteBuf writeLong(long value) {
        buf.writeLong(value);
        return this;
    }

    @Override
    public int readableBytes() {
        return buf.readableBytes();
    }

    @Override
    public AbstractByteBuf writeInt(int value) {
        buf.writeInt(value);
        return this;
    }

    @Override
    public AbstractByteBuf retain(int increment) {
        buf.retain(increment);
        return this;
    }

    @Override
    public ByteBuffer[] nioBuffers() {
        return buf.nioBuffers();
    }

    @Override
    public AbstractByteBuf writeShort(int value) {
        buf.writeShort(value);
        return this;
    }

    @Override
    public BufferAllocator alloc() {
        return buf.alloc();
    }

    @Override
    public ByteBuffer[] nioBuffers(int index, int length) {
        return buf.nioBuffers(index, length);
    }

    @Override
    public AbstractByteBuf slice() {
        return buf.slice();
    }

    @Override
    public AbstractByteBuf order(ByteOrder byteOrder) {
        return buf.order(byteOrder);
    }

    @Override
    public int arrayOffset() {
        return buf.arrayOffset();
    }

    @Override
    public String toString() {
        return buf.toString();
    }

    @Override
    public AbstractByteBuf touch() {
        buf.touch();
        return this;
    }

    @Override
    public AbstractByteBuf touch(Object hint) {
        buf.touch(hint);
        return this;
    }

    @Override
    public ByteOrder order() {
        return buf.order();
    }

    @Override
    public AbstractByteBuf writeZero(int length) {
        buf.writeZero(length);
        return this;
    }

    @Override
    public int compareToBuffer(AbstractByteBuf other) {
        return buf.compareToBuffer(other);
    }

    @Override
    public byte readByte() {
        return buf.readByte();
    }

    @Override
    public AbstractByteBuf duplicate() {
        return buf.duplicate();
    }

    @Override
    public int readBytes(GatheringByteChannel out, int length) throws IOException {
        return buf.readBytes(out, length);
    }

    @Override
    public AbstractByteBuf asReadOnly() {
        return buf.asReadOnly();
    }

    @Override
    public AbstractByteBuf readBytes(byte[] dst) {
        buf.readBytes(dst);
        return this;
    }

    @Override
    public int maxWritableBytes() {
        return buf.maxWritableBytes();
    }

    @Override
    public long readUnsignedInt() {
        return buf.readUnsignedInt();
    }

    @Override
    public int getUnsignedMediumLE(int index) {
        return buf.getUnsignedMediumLE(index);
    }

    @Override
    public AbstractByteBuf setBytes(int index, byte[] src) {
        buf.setBytes(index, src);
        return this;
    }

    @Override
    public short readShortLE() {
        return buf.readShortLE();
    }

    @Override
    public AbstractByteBuf readSlice(int length) {
        return buf.readSlice(length);
    }

    @Override
    public AbstractByteBuf writeMedium(int value) {
        buf.writeMedium(value);
        return this;
    }

    @Override
    public boolean isWritable(int size) {
        return buf.isWritable(size);
    }

    @Override
    public int nioBufferCount() {
        return buf.nioBufferCount();
    }

    @Override
    public AbstractByteBuf retainedDuplicate() {
        return buf.retainedDuplicate();
    }
}
