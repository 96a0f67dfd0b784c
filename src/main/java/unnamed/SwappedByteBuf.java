/*
 * Presents another AbstractByteBuf in the opposite byte order without copying it. Short, medium,
 * int and long reads and writes reverse their bytes on the way out or in. Single bytes, bulk
 * copies, indexes, capacity and reference counts pass straight to the wrapped buffer, which owns
 * all storage and state. Derived views such as slices, duplicates, copies and NIO buffers are
 * re-ordered so the swap carries over, and mutators return this view, so chained calls keep
 * swapping. The LE-named getters pass through without reversal.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;
import java.nio.charset.Charset;

public class SwappedByteBuf extends AbstractByteBuf {
    public final AbstractByteBuf buf;
    public final ByteOrder order;

    public SwappedByteBuf(AbstractByteBuf abstractByteBuf) {
        this.buf = abstractByteBuf;
        // Big-endian maps to little-endian and any other order maps to big-endian, so the view
        // reports the opposite of the wrapped buffer's order at construction.
        this.order = abstractByteBuf.order() == ByteOrder.BIG_ENDIAN ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
    }

    @Override // unnamed.AbstractByteBuf
    public int readMedium() {
        // The wrapped buffer's 24-bit value is reversed with ByteUtil.reverseMedium before it is
        // returned.
        return ByteUtil.reverseMedium(this.buf.readMedium());
    }

    @Override // unnamed.AbstractByteBuf
    public int getUnsignedMediumLE(int i) {
        // LE getters return the wrapped buffer's own little-endian read with no reversal.
        return this.buf.getUnsignedMediumLE(i);
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf readBytes(int i) {
        // The returned buffer is given this view's order, so reading it gives the same values as
        // reading here.
        return this.buf.readBytes(i).order(this.order);
    }

    @Override // unnamed.AbstractByteBuf
    public short readShort() {
        // Short.reverseBytes turns an underlying 0x1234 into 0x3412.
        return Short.reverseBytes(this.buf.readShort());
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf readSlice(int i) {
        return this.buf.readSlice(i).order(this.order);
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf ensureWritable(int i) {
        this.buf.ensureWritable(i);
        // Like the other mutators, this returns the view rather than the wrapped buffer, so a
        // caller's chain never drops to the unswapped order.
        return this;
    }

    @Override // unnamed.AbstractByteBuf
    public short readShortLE() {
        return this.buf.readShortLE();
    }

    @Override // unnamed.AbstractByteBuf
    public int forEachByte(int i, int i2, ByteVisitor byteBufProcessor) {
        // Scanning byte by byte has no order, so the visitor sees exactly the wrapped buffer's
        // bytes.
        return this.buf.forEachByte(i, i2, byteBufProcessor);
    }

    @Override // unnamed.AbstractByteBuf
    public long readUnsignedInt() {
        // readInt is this class's swapping read, and the mask keeps its low 32 bits as a
        // non-negative long; for example, -1 becomes 4294967295.
        return readInt() & 4294967295L;
    }

    @Override // unnamed.AbstractByteBuf
    public byte getByte(int i) {
        return this.buf.getByte(i);
    }

    @Override // unnamed.AbstractByteBuf
    public int readUnsignedMedium() {
        // The mask keeps the low 24 bits, so a negative swapped medium becomes a value from 0 to
        // 16777215.
        return readMedium() & 16777215;
    }

    @Override // unnamed.AbstractByteBuf
    public int getBytes(int i, GatheringByteChannel gatheringByteChannel, int i2) throws IOException {
        return this.buf.getBytes(i, gatheringByteChannel, i2);
    }

    @Override // unnamed.AbstractByteBuf
    public int readUnsignedShort() {
        // The mask makes the swapped short unsigned; for example, 0xFFFE (-2) becomes 65534.
        return readShort() & 65535;
    }

    @Override // unnamed.AbstractByteBuf
    public int readableBytes() {
        return this.buf.readableBytes();
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf getBytes(int i, int i2, int i3, byte[] bArr) {
        // Bulk byte copies keep bytes in storage order; only multi-byte numbers are reversed.
        this.buf.getBytes(i, i2, i3, bArr);
        return this;
    }

    @Override // unnamed.AbstractByteBuf
    public int readerIndex() {
        return this.buf.readerIndex();
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf getBytes(int i, AbstractByteBuf abstractByteBuf, int i2, int i3) {
        this.buf.getBytes(i, abstractByteBuf, i2, i3);
        return this;
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf setReaderIndex(int i) {
        // This view stores no indexes of its own, so moving them here moves the wrapped buffer's.
        this.buf.setReaderIndex(i);
        return this;
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf setBytes(int i, byte[] bArr) {
        this.buf.setBytes(i, bArr);
        return this;
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf discardReadBytes() {
        this.buf.discardReadBytes();
        return this;
    }

    @Override // unnamed.AbstractByteBuf
    public int getInt(int i) {
        // Integer.reverseBytes turns 0x01020304 in the wrapped buffer into 0x04030201 here.
        return Integer.reverseBytes(this.buf.getInt(i));
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf slice() {
        // This view's order is applied again to the wrapped buffer's slice, so the swap carries
        // over to it.
        return this.buf.slice().order(this.order);
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf duplicate() {
        return this.buf.duplicate().order(this.order);
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf setByte(int i, int i2) {
        // A single byte has no order to reverse.
        this.buf.setByte(i, i2);
        return this;
    }

    @Override // unnamed.AbstractByteBuf
    public int getIntLE(int i) {
        return this.buf.getIntLE(i);
    }

    @Override // unnamed.AbstractByteBuf
    public int setBytes(int i, ScatteringByteChannel scatteringByteChannel, int i2) throws IOException {
        return this.buf.setBytes(i, scatteringByteChannel, i2);
    }

    @Override // unnamed.AbstractByteBuf
    public long getLong(int i) {
        // Long.reverseBytes turns 0x0102030405060708 into 0x0807060504030201.
        return Long.reverseBytes(this.buf.getLong(i));
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf setBytes(int i, int i2, int i3, byte[] bArr) {
        this.buf.setBytes(i, i2, i3, bArr);
        return this;
    }

    @Override // unnamed.AbstractByteBuf
    public long getLongLE(int i) {
        return this.buf.getLongLE(i);
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf setBytes(int i, AbstractByteBuf abstractByteBuf, int i2, int i3) {
        this.buf.setBytes(i, abstractByteBuf, i2, i3);
        return this;
    }

    @Override // unnamed.AbstractByteBuf
    public int getMedium(int i) {
        return ByteUtil.reverseMedium(this.buf.getMedium(i));
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf setIndex(int i, int i2) {
        this.buf.setIndex(i, i2);
        return this;
    }

    @Override // unnamed.AbstractByteBuf
    public short getShort(int i) {
        return Short.reverseBytes(this.buf.getShort(i));
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf setInt(int i, int i2) {
        // The value is reversed before delegating, so the wrapped buffer stores it in this view's
        // order and a getInt at the same index reverses it back.
        this.buf.setInt(i, Integer.reverseBytes(i2));
        return this;
    }

    @Override // unnamed.AbstractByteBuf
    public short getShortLE(int i) {
        return this.buf.getShortLE(i);
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf setLong(int i, long j) {
        this.buf.setLong(i, Long.reverseBytes(j));
        return this;
    }

    @Override // unnamed.AbstractByteBuf
    public short getUnsignedByte(int i) {
        return this.buf.getUnsignedByte(i);
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf setMedium(int i, int i2) {
        // The 24-bit value is reversed before storing, mirroring getMedium.
        this.buf.setMedium(i, ByteUtil.reverseMedium(i2));
        return this;
    }

    @Override // unnamed.AbstractByteBuf
    public long getUnsignedInt(int i) {
        // The value goes through the swapping getInt and is then masked to a non-negative 32-bit
        // long.
        return getInt(i) & 4294967295L;
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf setShort(int i, int i2) {
        // The cast keeps only the low 16 bits before reversal; for example, 0x12345 becomes 0x2345
        // and is stored as 0x4523.
        this.buf.setShort(i, Short.reverseBytes((short) i2));
        return this;
    }

    @Override // unnamed.AbstractByteBuf
    public long getUnsignedIntLE(int i) {
        // Unlike getUnsignedInt, this reads with the wrapped buffer's little-endian getter, does
        // no reversal, and then masks to 32 bits.
        return this.buf.getIntLE(i) & 4294967295L;
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf setZero(int i, int i2) {
        this.buf.setZero(i, i2);
        return this;
    }

    @Override // unnamed.AbstractByteBuf
    public int getUnsignedMedium(int i) {
        // The swapped medium is masked to its low 24 bits.
        return getMedium(i) & 16777215;
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf skipBytes(int i) {
        this.buf.skipBytes(i);
        return this;
    }

    @Override // unnamed.AbstractByteBuf
    public int getUnsignedShort(int i) {
        // The swapped short is masked to 0 through 65535.
        return getShort(i) & 65535;
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf copy() {
        return this.buf.copy().order(this.order);
    }

    @Override // unnamed.AbstractByteBuf
    public boolean hasArray() {
        return this.buf.hasArray();
    }

    @Override // unnamed.AbstractByteBuf
    public boolean isDirect() {
        return this.buf.isDirect();
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf slice(int i, int i2) {
        return this.buf.slice(i, i2).order(this.order);
    }

    @Override // unnamed.AbstractByteBuf
    public byte[] array() {
        // The backing array is returned as is; multi-byte values read from it directly skip the
        // swap.
        return this.buf.array();
    }

    @Override // unnamed.AbstractByteBuf
    public boolean isReadOnly() {
        return this.buf.isReadOnly();
    }

    @Override // unnamed.AbstractByteBuf
    public String toString(int i, int i2, Charset charset) {
        return this.buf.toString(i, i2, charset);
    }

    @Override // unnamed.AbstractByteBuf
    public int arrayOffset() {
        return this.buf.arrayOffset();
    }

    @Override // unnamed.AbstractByteBuf
    public int indexOf(int i, int i2, byte b) {
        return this.buf.indexOf(i, i2, b);
    }

    @Override // unnamed.AbstractByteBuf
    public String toString(Charset charset) {
        return this.buf.toString(charset);
    }

    @Override
    public int compareTo(Object obj) {
        // This view, not the wrapped buffer, goes to ByteUtil.compare.
        return ByteUtil.compare(this, (AbstractByteBuf) obj);
    }

    @Override // unnamed.AbstractByteBuf
    public ByteBuffer internalNioBuffer(int i, int i2) {
        // This goes through this class's nioBuffer, so the result carries the swapped order.
        return nioBuffer(i, i2);
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf unwrap() {
        // The wrapped buffer comes back with its own, unswapped order.
        return this.buf;
    }

    @Override // unnamed.AbstractByteBuf
    public boolean isReadable() {
        return this.buf.isReadable();
    }

    @Override // unnamed.AbstractByteBuf
    public int writerIndex() {
        return this.buf.writerIndex();
    }

    public boolean equals(Object obj) {
        // Equal when the other buffer has the same number of readable bytes and
        // ByteUtil.regionEquals matches them from each reader index; only after the type check
        // does identity short-circuit.
        if (!(obj instanceof AbstractByteBuf)) {
            return false;
        }
        AbstractByteBuf abstractByteBuf = (AbstractByteBuf) obj;
        if (this == abstractByteBuf) {
            return true;
        }
        int length = readableBytes();
        if (length != abstractByteBuf.readableBytes()) {
            return false;
        }
        return ByteUtil.regionEquals(this, readerIndex(), abstractByteBuf, abstractByteBuf.readerIndex(), length);
    }

    @Override // unnamed.AbstractByteBuf
    public boolean isWritable() {
        return this.buf.isWritable();
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf setWriterIndex(int i) {
        this.buf.setWriterIndex(i);
        return this;
    }

    @Override // unnamed.AbstractByteBuf
    public boolean isAccessible() {
        return this.buf.isAccessible();
    }

    @Override // unnamed.AbstractByteBuf
    public int writeBytes(ScatteringByteChannel scatteringByteChannel, int i) throws IOException {
        return this.buf.writeBytes(scatteringByteChannel, i);
    }

    @Override // unnamed.AbstractByteBuf
    public int capacity() {
        return this.buf.capacity();
    }

    @Override // unnamed.AbstractByteBuf
    public boolean isComposite() {
        return this.buf.isComposite();
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf writeBufferRange(int i, int i2, AbstractByteBuf abstractByteBuf) {
        this.buf.writeBufferRange(i, i2, abstractByteBuf);
        return this;
    }

    public int hashCode() {
        // Hashes exactly as the wrapped buffer does.
        return this.buf.hashCode();
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf asReadOnly() {
        return BufferUtil.normalizeOrder(this);
    }

    @Override // unnamed.AbstractByteBuf
    public boolean hasMemoryAddress() {
        return this.buf.hasMemoryAddress();
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf writeBufferAt(int i, AbstractByteBuf abstractByteBuf) {
        this.buf.writeBufferAt(i, abstractByteBuf);
        return this;
    }

    @Override // unnamed.AbstractByteBuf
    public boolean isWritable(int i) {
        return this.buf.isWritable(i);
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf writeBuffer(AbstractByteBuf abstractByteBuf) {
        this.buf.writeBuffer(abstractByteBuf);
        return this;
    }

    @Override // unnamed.AbstractByteBuf
    public int maxCapacity() {
        return this.buf.maxCapacity();
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf writeBytes(byte[] bArr) {
        this.buf.writeBytes(bArr);
        return this;
    }

    @Override // unnamed.AbstractByteBuf
    public int refCount() {
        return this.buf.refCount();
    }

    @Override // unnamed.AbstractByteBuf
    public int writableBytes() {
        return this.buf.writableBytes();
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf writeBytes(byte[] bArr, int i, int i2) {
        this.buf.writeBytes(bArr, i, i2);
        return this;
    }

    @Override // unnamed.AbstractByteBuf
    public int maxWritableBytes() {
        return this.buf.maxWritableBytes();
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf writeZero(int i) {
        this.buf.writeZero(i);
        return this;
    }

    @Override // unnamed.AbstractByteBuf
    public long memoryAddress() {
        return this.buf.memoryAddress();
    }

    @Override // unnamed.AbstractByteBuf
    public int writeCharSequence(CharSequence charSequence, Charset charset) {
        // The charset decides the encoded bytes, so no reversal applies.
        return this.buf.writeCharSequence(charSequence, charset);
    }

    @Override // unnamed.AbstractByteBuf
    public ByteBuffer nioBuffer() {
        // ByteBuffer.order sets the byte order on the NIO buffer itself and returns it.
        return this.buf.nioBuffer().order(this.order);
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf writeInt(int i) {
        // The int is reversed before writing, so the wrapped buffer stores it in this view's
        // order.
        this.buf.writeInt(Integer.reverseBytes(i));
        return this;
    }

    @Override // unnamed.AbstractByteBuf
    public ByteBuffer nioBuffer(int i, int i2) {
        return this.buf.nioBuffer(i, i2).order(this.order);
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf writeLong(long j) {
        this.buf.writeLong(Long.reverseBytes(j));
        return this;
    }

    @Override // unnamed.AbstractByteBuf
    public int nioBufferCount() {
        return this.buf.nioBufferCount();
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf writeMedium(int i) {
        // The 24-bit value is reversed before it is appended, mirroring readMedium.
        this.buf.writeMedium(ByteUtil.reverseMedium(i));
        return this;
    }

    @Override // unnamed.AbstractByteBuf
    public ByteBuffer[] nioBuffers() {
        // The array from the wrapped buffer is reused, with each slot set to this view's order.
        ByteBuffer[] nioBuffers = this.buf.nioBuffers();
        for (int i = 0; i < nioBuffers.length; i++) {
            nioBuffers[i] = nioBuffers[i].order(this.order);
        }
        return nioBuffers;
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf writeShort(int i) {
        // Only the low 16 bits are kept by the cast before the bytes are reversed and written.
        this.buf.writeShort(Short.reverseBytes((short) i));
        return this;
    }

    @Override // unnamed.AbstractByteBuf
    public BufferAllocator alloc() {
        return this.buf.alloc();
    }

    @Override // unnamed.AbstractByteBuf
    public ByteBuffer[] nioBuffers(int i, int i2) {
        // The ranged form re-orders each returned buffer the same way.
        ByteBuffer[] nioBuffersRange = this.buf.nioBuffers(i, i2);
        for (int i3 = 0; i3 < nioBuffersRange.length; i3++) {
            nioBuffersRange[i3] = nioBuffersRange[i3].order(this.order);
        }
        return nioBuffersRange;
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf clearIndexes() {
        this.buf.clearIndexes();
        return this;
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf order(ByteOrder byteOrder) {
        Utils.requireNonNull(byteOrder, "endianness");
        // Asking for this view's order returns this view; asking for the other order returns the
        // wrapped buffer, so swapping twice unwraps instead of nesting. A null order is rejected
        // by requireNonNull first.
        return byteOrder == this.order ? this : this.buf;
    }

    @Override // unnamed.AbstractByteBuf
    public int maxFastWritableBytes() {
        return this.buf.maxFastWritableBytes();
    }

    public String toString() {
        return "Swapped(" + this.buf + ')';
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf touch() {
        this.buf.touch();
        return this;
    }

    @Override // unnamed.AbstractByteBuf
    public ByteOrder order() {
        // Returns the order fixed at construction without asking the wrapped buffer again.
        return this.order;
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf writeByte(int i) {
        this.buf.writeByte(i);
        return this;
    }

    @Override // unnamed.AbstractByteBuf
    public int compareToBuffer(AbstractByteBuf abstractByteBuf) {
        return ByteUtil.compare(this, abstractByteBuf);
    }

    @Override // unnamed.AbstractByteBuf
    public byte readByte() {
        // A single byte has no order to reverse.
        return this.buf.readByte();
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf markReaderIndex() {
        this.buf.markReaderIndex();
        return this;
    }

    @Override // unnamed.AbstractByteBuf
    public int readBytes(GatheringByteChannel gatheringByteChannel, int i) throws IOException {
        return this.buf.readBytes(gatheringByteChannel, i);
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf retainedDuplicate() {
        // The retained duplicate is re-ordered in the same way as duplicate.
        return this.buf.retainedDuplicate().order(this.order);
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf readBytes(byte[] bArr) {
        this.buf.readBytes(bArr);
        return this;
    }

    @Override // unnamed.AbstractByteBuf
    public int readInt() {
        // The wrapped buffer's read is reversed before it is returned.
        return Integer.reverseBytes(this.buf.readInt());
    }

    @Override // unnamed.AbstractByteBuf
    public long readLong() {
        return Long.reverseBytes(this.buf.readLong());
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf touch(Object obj) {
        this.buf.touch(obj);
        return this;
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf adjustCapacity(int i) {
        throw null;
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf getBytes(int i, byte[] bArr) {
        this.buf.getBytes(i, bArr);
        return this;
    }

    @Override // unnamed.AbstractByteBuf
    public int getUnsignedShortLE(int i) {
        return this.buf.getUnsignedShortLE(i);
    }

    @Override // unnamed.AbstractByteBuf
    public boolean isReadable(int i) {
        return this.buf.isReadable(i);
    }

    @Override // unnamed.AbstractByteBuf
    public int readIntLE() {
        // Like the other LE reads, this one is not reversed.
        return this.buf.readIntLE();
    }

    @Override // unnamed.AbstractByteBuf
    public short readUnsignedByte() {
        return this.buf.readUnsignedByte();
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf resetReaderIndex() {
        this.buf.resetReaderIndex();
        return this;
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf retain(int i) {
        // The reference count read and changed here is the wrapped buffer's, because this view
        // keeps none of its own.
        this.buf.retain(i);
        return this;
    }

    @Override // unnamed.RefCounted
    public boolean release() {
        // Releases the wrapped buffer and returns whatever its release reports.
        return this.buf.release();
    }

    @Override // unnamed.AbstractByteBuf
    public AbstractByteBuf sliceFrom(int i) {
        // The result is re-ordered in the same way as slice.
        return this.buf.sliceFrom(i).order(this.order);
    }
}
