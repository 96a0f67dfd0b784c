/*
 * Declares a reference-counted byte buffer with separate reader and writer indexes. It offers
 * absolute get and set accessors by index, relative read and write accessors that move those
 * indexes, and array, NIO and channel views. Almost every operation is abstract. The concrete
 * methods are built from other members: accessibility comes from the reference count, retain() and
 * retainedSlice() go through retain(int) and slice, ensureWritableCode goes through writableBytes,
 * maxWritableBytes and ensureWritable, and compareTo goes through compareToBuffer.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;
import java.nio.charset.Charset;

public abstract class AbstractByteBuf implements RefCounted, Comparable {

    /**
     * The argument is cast, so comparing with anything that is not an AbstractByteBuf throws
     * ClassCastException. The ordering itself comes from compareToBuffer.
     */
    @Override
    public int compareTo(Object obj) {
        return compareToBuffer((AbstractByteBuf) obj);
    }

    /**
     * A reference count of zero marks the buffer as released. Any other count reports it as
     * accessible.
     */
    public boolean isAccessible() {
        return refCount() != 0;
    }

    /**
     * Read-only status comes from the class alone: only a ReadOnlyBuffer instance reports true,
     * and no flag is consulted.
     */
    public boolean isReadOnly() {
        return this instanceof ReadOnlyBuffer;
    }

    /**
     * Counts only the space free without growing, by returning writableBytes(). A subclass can
     * report a different figure by overriding it.
     */
    public int maxFastWritableBytes() {
        return writableBytes();
    }

    public abstract int readInt();

    public abstract int getInt(int index);

    public abstract AbstractByteBuf setReaderIndex(int value);

    public abstract short readShort();

    public abstract AbstractByteBuf setWriterIndex(int value);

    public abstract AbstractByteBuf adjustCapacity(int newCapacity);

    /**
     * Unsigned reads widen the result type so the full range fits: a byte becomes a short (0 to
     * 255), a short becomes an int, and an int becomes a long. Medium values are three bytes held
     * in an int.
     */
    public abstract short readUnsignedByte();

    public abstract int forEachByte(int index, int length, ByteVisitor visitor);

    public abstract long readLong();

    public abstract byte getByte(int index);

    /**
     * Methods ending in LE are the little-endian counterparts of the methods with the same name.
     */
    public abstract int readIntLE();

    public abstract int getBytes(int index, GatheringByteChannel out, int length) throws IOException;

    public abstract int readMedium();

    public abstract int readUnsignedMedium();

    public abstract AbstractByteBuf getBytes(int index, int dstIndex, int length, byte[] dst);

    public abstract int readUnsignedShort();

    public abstract AbstractByteBuf getBytes(int index, AbstractByteBuf dst, int dstIndex, int length);

    /**
     * ensureWritableCode calls this only after checking that the request fits within
     * maxWritableBytes().
     */
    public abstract AbstractByteBuf ensureWritable(int minWritableBytes);

    public abstract AbstractByteBuf getBytes(int index, byte[] dst);

    public abstract AbstractByteBuf clearIndexes();

    public abstract int getIntLE(int index);

    public abstract AbstractByteBuf markReaderIndex();

    public abstract AbstractByteBuf resetReaderIndex();

    public abstract AbstractByteBuf setIndex(int readerIndex, int writerIndex);

    public abstract int getMedium(int index);

    public abstract int setBytes(int index, ScatteringByteChannel in, int length) throws IOException;

    public abstract long getLong(int index);

    public abstract AbstractByteBuf setBytes(int index, int srcIndex, int length, byte[] src);

    public abstract long getLongLE(int index);

    public abstract AbstractByteBuf setBytes(int index, AbstractByteBuf src, int srcIndex, int length);

    public abstract int getUnsignedMedium(int index);

    public abstract AbstractByteBuf setByte(int index, int value);

    public abstract short getShort(int index);

    public abstract AbstractByteBuf setShort(int index, int value);

    public abstract short getShortLE(int index);

    public abstract AbstractByteBuf setLong(int index, long value);

    public abstract short getUnsignedByte(int index);

    public abstract AbstractByteBuf setMedium(int index, int value);

    public abstract long getUnsignedInt(int index);

    public abstract AbstractByteBuf setInt(int index, int value);

    public abstract long getUnsignedIntLE(int index);

    public abstract AbstractByteBuf setZero(int index, int length);

    public abstract int getUnsignedShort(int index);

    public abstract AbstractByteBuf readBytes(int length);

    public abstract int getUnsignedShortLE(int index);

    public abstract AbstractByteBuf discardReadBytes();

    public abstract boolean isDirect();

    /**
     * retainedSlice builds on this and then adds one reference to this buffer.
     */
    public abstract AbstractByteBuf slice(int index, int length);

    public abstract byte[] array();

    public abstract boolean hasArray();

    public abstract String toString(int index, int length, Charset charset);

    public abstract int indexOf(int fromIndex, int toIndex, byte value);

    public abstract String toString(Charset charset);

    public abstract ByteBuffer internalNioBuffer(int index, int length);

    public abstract AbstractByteBuf copy();

    public abstract int writableBytes();

    @Override
    public abstract boolean equals(Object obj);

    public abstract AbstractByteBuf sliceFrom(int relative);

    public abstract boolean isReadable();

    public abstract int writeBytes(ScatteringByteChannel in, int length) throws IOException;

    /** Reads up to length bytes from in at the writer index; -1 at end of stream. */
    public int writeFromChannel(ScatteringByteChannel in, int length) throws IOException {
        // Passes the arguments straight to writeBytes(in, length), so an override of that method
        // also changes this one.
        return writeBytes(in, length);
    }

    public abstract int capacity();

    public abstract boolean isWritable();

    public abstract AbstractByteBuf writeBufferRange(int srcIndex, int length, AbstractByteBuf src);

    @Override
    public abstract int hashCode();

    public abstract AbstractByteBuf unwrap();

    public abstract boolean hasMemoryAddress();

    public abstract AbstractByteBuf writeBufferAt(int index, AbstractByteBuf src);

    public abstract boolean isReadable(int size);

    public abstract AbstractByteBuf writeBuffer(AbstractByteBuf src);

    public abstract int readerIndex();

    public abstract AbstractByteBuf writeBytes(byte[] src);

    public abstract int maxCapacity();

    public abstract AbstractByteBuf writeBytes(byte[] src, int srcIndex, int length);

    public abstract int writerIndex();

    public abstract AbstractByteBuf skipBytes(int length);

    public abstract long memoryAddress();

    public abstract int writeCharSequence(CharSequence sequence, Charset charset);

    public abstract ByteBuffer nioBuffer();

    public abstract AbstractByteBuf writeByte(int value);

    public abstract ByteBuffer nioBuffer(int index, int length);

    public abstract AbstractByteBuf writeLong(long value);

    public abstract int readableBytes();

    public abstract AbstractByteBuf writeInt(int value);

    /**
     * retain() is retain(1). The subclass applies the increment.
     */
    public abstract AbstractByteBuf retain(int increment);

    public abstract ByteBuffer[] nioBuffers();

    public abstract AbstractByteBuf writeShort(int value);

    public abstract BufferAllocator alloc();

    public abstract ByteBuffer[] nioBuffers(int index, int length);

    public abstract AbstractByteBuf slice();

    public abstract AbstractByteBuf order(ByteOrder byteOrder);

    public abstract int arrayOffset();

    @Override
    public abstract String toString();

    @Override
    public abstract AbstractByteBuf touch();

    @Override
    public abstract AbstractByteBuf touch(Object hint);

    public abstract ByteOrder order();

    public abstract AbstractByteBuf writeZero(int length);

    /**
     * Supplies the ordering that compareTo(Object) delegates to.
     */
    public abstract int compareToBuffer(AbstractByteBuf other);

    public abstract byte readByte();

    public abstract AbstractByteBuf duplicate();

    public abstract int readBytes(GatheringByteChannel out, int length) throws IOException;

    public abstract AbstractByteBuf asReadOnly();

    public abstract AbstractByteBuf readBytes(byte[] dst);

    public abstract int maxWritableBytes();

    public abstract long readUnsignedInt();

    public abstract int getUnsignedMediumLE(int index);

    public abstract AbstractByteBuf setBytes(int index, byte[] src);

    public abstract short readShortLE();

    public abstract AbstractByteBuf readSlice(int length);

    public abstract AbstractByteBuf writeMedium(int value);

    public abstract boolean isWritable(int size);

    public abstract int nioBufferCount();

    public abstract AbstractByteBuf retainedDuplicate();

    /**
     * Defaults to false, and only an override can make it true.
     */
    public boolean isComposite() {
        return false;
    }

    /**
     * Makes room for minWritableBytes without throwing: 0 when there was room already, 1 when the
     * buffer cannot grow that far, 2 when it grew.
     */
    public int ensureWritableCode(int minWritableBytes) {
        // Example: with 10 writable bytes, a request for 8 returns 0 at once. With
        // maxWritableBytes() at 100, a request for 200 returns 1 and leaves the buffer untouched,
        // and a request for 50 calls ensureWritable and returns 2.
        if (writableBytes() >= minWritableBytes) {
            return 0;
        }
        // This is checked before growing, so an out-of-range request is reported as a code and
        // never reaches ensureWritable.
        if (minWritableBytes > maxWritableBytes()) {
            return 1;
        }
        ensureWritable(minWritableBytes);
        return 2;
    }

    /** Whether the bytes lie in one block of memory. */
    public boolean isContiguous() {
        // Defaults to false, so callers cannot assume a single block unless a subclass overrides
        // this.
        return false;
    }

    public AbstractByteBuf retain() {
        return retain(1);
    }

    public AbstractByteBuf retainedSlice() {
        // Covers the readable region: readableBytes() bytes starting at readerIndex().
        return retainedSlice(readerIndex(), readableBytes());
    }

    /** A slice of index..index+length that holds one more reference to this buffer. */
    public AbstractByteBuf retainedSlice(int index, int length) {
        // The slice is made before the count is raised, so a slice call that throws on a bad range
        // leaves the count unchanged.
        AbstractByteBuf slice = slice(index, length);
        retain();
        return slice;
    }

    /** refCount() under the name Touchable gives it. */
    @Override
    public int count() {
        return refCount();
    }
}
