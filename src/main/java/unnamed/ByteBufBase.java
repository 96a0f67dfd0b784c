package unnamed;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * Base of the buffers that keep their own reader and writer index and reference count. Reads and
 * writes go through the raw accessors (getByteRaw, getIntBE, setIntBE, ...), which subclasses
 * implement over their memory; the defaults build the wider values from single bytes.
 * The stored count is twice the number of references, and odd once the buffer is released.
 */
public abstract class ByteBufBase extends AbstractByteBuf {
    public static final AtomicIntegerFieldUpdater<ByteBufBase> REF_CNT_UPDATER =
            AtomicIntegerFieldUpdater.newUpdater(ByteBufBase.class, "refCnt");
    public static final AtomicIntegerFieldUpdater<ByteBufBase> refCountUpdater = REF_CNT_UPDATER;
    public static final AtomicIntegerFieldUpdater<ByteBufBase> refCntUpdater = REF_CNT_UPDATER;
    // Offset of refCnt for unsafe access, or -1 when it is not available.
    public static final long REF_CNT_OFFSET;

    static {
        long offset;
        try {
            Field field = ByteBufBase.class.getDeclaredField("refCnt");
            offset = PlatformInfo.hasUnsafe() ? UnsafeAccess.UNSAFE.objectFieldOffset(field) : -1;
        } catch (Throwable e) {
            offset = -1;
        }
        REF_CNT_OFFSET = offset;
    }

    // Whether bulk operations check their ranges.
    public static final boolean checksEnabled = true;

    public int readerIndex;
    public int writerIndex;
    public int markedReaderIndex;
    public int markedWriterIndex;
    public int maxCapacity;
    private volatile int refCnt = 2;

    public ByteBufBase(int maxCapacity) {
        if (maxCapacity < 0) {
            throw new IllegalArgumentException("maxCapacity: " + maxCapacity + " (expected: >= 0)");
        }
        this.maxCapacity = maxCapacity;
    }

    /** Frees the memory once the last reference is released. */
    public abstract void deallocate();

    public abstract byte getByteRaw(int index);

    public abstract void setByteRaw(int index, int value);

    public abstract AbstractByteBuf capacity(int newCapacity);

    // ---- reference count ----

    @Override
    public int refCount() {
        int raw = refCnt;
        return (raw & 1) != 0 ? 0 : raw >>> 1;
    }

    public final void setRefCnt(int count) {
        REF_CNT_UPDATER.set(this, count << 1);
    }

    public final void resetRefCnt() {
        REF_CNT_UPDATER.set(this, 2);
    }

    @Override
    public AbstractByteBuf retain() {
        return retain(1);
    }

    @Override
    public AbstractByteBuf retain(int increment) {
        if (increment <= 0) {
            throw new IllegalArgumentException("increment: " + increment + " (expected: > 0)");
        }
        for (;;) {
            int raw = refCnt;
            if ((raw & 1) != 0) {
                throw new IllegalStateException("refCnt: 0, increment: " + increment);
            }
            int next = raw + (increment << 1);
            if (next < raw) {
                throw new IllegalStateException("refCnt: " + (raw >>> 1) + ", increment: " + increment);
            }
            if (REF_CNT_UPDATER.compareAndSet(this, raw, next)) {
                return this;
            }
        }
    }

    @Override
    public boolean release() {
        return release(1);
    }

    public boolean release(int decrement) {
        if (decrement <= 0) {
            throw new IllegalArgumentException("decrement: " + decrement + " (expected: > 0)");
        }
        for (;;) {
            int raw = refCnt;
            int count = (raw & 1) != 0 ? 0 : raw >>> 1;
            if (count < decrement) {
                throw new IllegalStateException("refCnt: " + count + ", decrement: " + decrement);
            }
            if (count == decrement) {
                if (REF_CNT_UPDATER.compareAndSet(this, raw, 1)) {
                    deallocate();
                    return true;
                }
            } else if (REF_CNT_UPDATER.compareAndSet(this, raw, raw - (decrement << 1))) {
                return false;
            }
        }
    }

    @Override
    public AbstractByteBuf touch() {
        return this;
    }

    @Override
    public AbstractByteBuf touch(Object hint) {
        return this;
    }

    public final void ensureAccessible() {
        if ((refCnt & 1) != 0) {
            throw new IllegalStateException("refCnt: 0");
        }
    }

    // ---- indexes and bounds ----

    public final void checkIndex(int index) {
        checkIndex(index, 1);
    }

    public final void checkIndex(int index, int length) {
        ensureAccessible();
        if ((index | length | (index + length) | (capacity() - (index + length))) < 0) {
            throw new IndexOutOfBoundsException("index: " + index + ", length: " + length + " (expected: range(0, " + capacity() + "))");
        }
    }

    /** Throws unless index..index+length lies within 0..capacity; name names the index. */
    public static void checkIndex(String name, int index, int length, int capacity) {
        if ((index | length | (index + length) | (capacity - (index + length))) < 0) {
            throw new IndexOutOfBoundsException(name + ": " + index + ", length: " + length + " (expected: range(0, " + capacity + "))");
        }
    }

    public final void checkSrcIndex(int index, int length, int srcIndex, int srcCapacity) {
        checkIndex(index, length);
        if ((srcIndex | length | (srcIndex + length) | (srcCapacity - (srcIndex + length))) < 0) {
            throw new IndexOutOfBoundsException("srcIndex: " + srcIndex + ", length: " + length + " (expected: range(0, " + srcCapacity + "))");
        }
    }

    public final void checkDstIndex(int index, int length, int dstIndex, int dstCapacity) {
        checkIndex(index, length);
        if ((dstIndex | length | (dstIndex + length) | (dstCapacity - (dstIndex + length))) < 0) {
            throw new IndexOutOfBoundsException("dstIndex: " + dstIndex + ", length: " + length + " (expected: range(0, " + dstCapacity + "))");
        }
    }

    public final void checkReadableBytes(int minimumReadableBytes) {
        if (minimumReadableBytes < 0) {
            throw new IllegalArgumentException("minimumReadableBytes: " + minimumReadableBytes + " (expected: >= 0)");
        }
        ensureAccessible();
        if (readerIndex > writerIndex - minimumReadableBytes) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + minimumReadableBytes
                    + ") exceeds writerIndex(" + writerIndex + "): " + this);
        }
    }

    public final void checkNewCapacity(int newCapacity) {
        ensureAccessible();
        if (newCapacity < 0 || newCapacity > maxCapacity) {
            throw new IllegalArgumentException("newCapacity: " + newCapacity + " (expected: 0-" + maxCapacity + ')');
        }
    }

    /** Pulls the indexes and marks back within a smaller capacity. */
    public final void trimIndicesToCapacity(int newCapacity) {
        if (writerIndex > newCapacity) {
            readerIndex = Math.min(readerIndex, newCapacity);
            writerIndex = newCapacity;
        }
        markedReaderIndex = Math.min(markedReaderIndex, newCapacity);
        markedWriterIndex = Math.min(markedWriterIndex, newCapacity);
    }

    @Override
    public AbstractByteBuf adjustCapacity(int newCapacity) {
        return capacity(newCapacity);
    }

    @Override
    public int maxCapacity() {
        return maxCapacity;
    }

    @Override
    public int readerIndex() {
        return readerIndex;
    }

    @Override
    public int writerIndex() {
        return writerIndex;
    }

    @Override
    public AbstractByteBuf setReaderIndex(int value) {
        if (value < 0 || value > writerIndex) {
            throw new IndexOutOfBoundsException("readerIndex: " + value + " (expected: 0 <= readerIndex <= writerIndex(" + writerIndex + "))");
        }
        readerIndex = value;
        return this;
    }

    @Override
    public AbstractByteBuf setWriterIndex(int value) {
        if (value < readerIndex || value > capacity()) {
            throw new IndexOutOfBoundsException("writerIndex: " + value + " (expected: readerIndex(" + readerIndex + ") <= writerIndex <= capacity(" + capacity() + "))");
        }
        writerIndex = value;
        return this;
    }

    @Override
    public AbstractByteBuf setIndex(int readerIndex, int writerIndex) {
        if (readerIndex < 0 || readerIndex > writerIndex || writerIndex > capacity()) {
            throw new IndexOutOfBoundsException("readerIndex: " + readerIndex + ", writerIndex: " + writerIndex + " (expected: 0 <= readerIndex <= writerIndex <= capacity(" + capacity() + "))");
        }
        this.readerIndex = readerIndex;
        this.writerIndex = writerIndex;
        return this;
    }

    @Override
    public AbstractByteBuf clearIndexes() {
        readerIndex = 0;
        writerIndex = 0;
        return this;
    }

    @Override
    public AbstractByteBuf markReaderIndex() {
        markedReaderIndex = readerIndex;
        return this;
    }

    @Override
    public AbstractByteBuf resetReaderIndex() {
        return setReaderIndex(markedReaderIndex);
    }

    @Override
    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    @Override
    public int writableBytes() {
        return capacity() - writerIndex;
    }

    @Override
    public int maxWritableBytes() {
        return maxCapacity() - writerIndex;
    }

    @Override
    public boolean isReadable() {
        return writerIndex > readerIndex;
    }

    @Override
    public boolean isReadable(int size) {
        return writerIndex - readerIndex >= size;
    }

    @Override
    public boolean isWritable() {
        return capacity() > writerIndex;
    }

    @Override
    public boolean isWritable(int size) {
        return capacity() - writerIndex >= size;
    }

    @Override
    public AbstractByteBuf discardReadBytes() {
        if (readerIndex == 0) {
            ensureAccessible();
            return this;
        }
        if (readerIndex != writerIndex) {
            setBytes(0, this, readerIndex, writerIndex - readerIndex);
            writerIndex -= readerIndex;
            markedReaderIndex = Math.max(markedReaderIndex - readerIndex, 0);
            markedWriterIndex = Math.max(markedWriterIndex - readerIndex, 0);
            readerIndex = 0;
        } else {
            ensureAccessible();
            markedReaderIndex = Math.max(markedReaderIndex - readerIndex, 0);
            markedWriterIndex = Math.max(markedWriterIndex - readerIndex, 0);
            writerIndex = readerIndex = 0;
        }
        return this;
    }

    @Override
    public AbstractByteBuf ensureWritable(int minWritableBytes) {
        if (minWritableBytes < 0) {
            throw new IllegalArgumentException("minWritableBytes: " + minWritableBytes + " (expected: >= 0)");
        }
        ensureAccessible();
        int capacity = capacity();
        if (minWritableBytes <= capacity - writerIndex) {
            return this;
        }
        if (minWritableBytes > maxCapacity - writerIndex) {
            throw new IndexOutOfBoundsException("writerIndex(" + writerIndex + ") + minWritableBytes(" + minWritableBytes
                    + ") exceeds maxCapacity(" + maxCapacity + "): " + this);
        }
        // Doubles from 64 bytes up to 4 MiB, then grows in 4 MiB steps, never past maxCapacity.
        int needed = writerIndex + minWritableBytes;
        int threshold = 4 * 1024 * 1024;
        int newCapacity;
        if (needed > threshold) {
            newCapacity = needed / threshold * threshold;
            newCapacity = newCapacity > maxCapacity - threshold ? maxCapacity : newCapacity + threshold;
        } else {
            newCapacity = 64;
            while (newCapacity < needed) {
                newCapacity <<= 1;
            }
            newCapacity = Math.min(newCapacity, maxCapacity);
        }
        capacity(newCapacity);
        return this;
    }

    @Override
    public AbstractByteBuf skipBytes(int length) {
        checkReadableBytes(length);
        readerIndex += length;
        return this;
    }

    // ---- raw accessors, big-endian unless named LE ----

    public short getShortBE(int index) {
        return (short) ((getByteRaw(index) & 255) << 8 | getByteRaw(index + 1) & 255);
    }

    @Override
    public short getShortLE(int index) {
        return (short) (getByteRaw(index) & 255 | (getByteRaw(index + 1) & 255) << 8);
    }

    public int getMediumBE(int index) {
        return (getByteRaw(index) & 255) << 16 | (getByteRaw(index + 1) & 255) << 8 | getByteRaw(index + 2) & 255;
    }

    public int getMediumLERaw(int index) {
        return getByteRaw(index) & 255 | (getByteRaw(index + 1) & 255) << 8 | (getByteRaw(index + 2) & 255) << 16;
    }

    public int getIntBE(int index) {
        return (getShortBE(index) & 0xFFFF) << 16 | getShortBE(index + 2) & 0xFFFF;
    }

    public int getIntLERaw(int index) {
        return getShortLE(index) & 0xFFFF | (getShortLE(index + 2) & 0xFFFF) << 16;
    }

    public long getLongRaw(int index) {
        return (long) getIntBE(index) << 32 | getIntBE(index + 4) & 0xFFFFFFFFL;
    }

    public long getLongLERaw(int index) {
        return getIntLERaw(index) & 0xFFFFFFFFL | (long) getIntLERaw(index + 4) << 32;
    }

    public void setShortBE(int index, int value) {
        setByteRaw(index, value >>> 8);
        setByteRaw(index + 1, value);
    }

    public void setMediumBE(int index, int value) {
        setByteRaw(index, value >>> 16);
        setByteRaw(index + 1, value >>> 8);
        setByteRaw(index + 2, value);
    }

    public void setIntBE(int index, int value) {
        setShortBE(index, value >>> 16);
        setShortBE(index + 2, value);
    }

    public void setLongBE(int index, long value) {
        setIntBE(index, (int) (value >>> 32));
        setIntBE(index + 4, (int) value);
    }

    // ---- absolute get and set ----

    @Override
    public byte getByte(int index) {
        checkIndex(index, 1);
        return getByteRaw(index);
    }

    @Override
    public short getUnsignedByte(int index) {
        return (short) (getByte(index) & 255);
    }

    @Override
    public short getShort(int index) {
        checkIndex(index, 2);
        return getShortBE(index);
    }

    public short getShortLE2(int index) {
        checkIndex(index, 2);
        return getShortLE(index);
    }

    @Override
    public int getUnsignedShort(int index) {
        return getShort(index) & 0xFFFF;
    }

    @Override
    public int getUnsignedShortLE(int index) {
        return getShortLE2(index) & 0xFFFF;
    }

    @Override
    public int getUnsignedMedium(int index) {
        checkIndex(index, 3);
        return getMediumBE(index);
    }

    @Override
    public int getUnsignedMediumLE(int index) {
        checkIndex(index, 3);
        return getMediumLERaw(index);
    }

    @Override
    public int getMedium(int index) {
        int value = getUnsignedMedium(index);
        return (value & 0x800000) != 0 ? value | 0xFF000000 : value;
    }

    @Override
    public int getInt(int index) {
        checkIndex(index, 4);
        return getIntBE(index);
    }

    @Override
    public int getIntLE(int index) {
        checkIndex(index, 4);
        return getIntLERaw(index);
    }

    @Override
    public long getUnsignedInt(int index) {
        return getInt(index) & 0xFFFFFFFFL;
    }

    @Override
    public long getUnsignedIntLE(int index) {
        return getIntLE(index) & 0xFFFFFFFFL;
    }

    @Override
    public long getLong(int index) {
        checkIndex(index, 8);
        return getLongRaw(index);
    }

    @Override
    public long getLongLE(int index) {
        checkIndex(index, 8);
        return getLongLERaw(index);
    }

    @Override
    public AbstractByteBuf getBytes(int index, byte[] dst) {
        return getBytes(index, 0, dst.length, dst);
    }

    @Override
    public AbstractByteBuf setByte(int index, int value) {
        checkIndex(index, 1);
        setByteRaw(index, value);
        return this;
    }

    @Override
    public AbstractByteBuf setShort(int index, int value) {
        checkIndex(index, 2);
        setShortBE(index, value);
        return this;
    }

    @Override
    public AbstractByteBuf setMedium(int index, int value) {
        checkIndex(index, 3);
        setMediumBE(index, value);
        return this;
    }

    @Override
    public AbstractByteBuf setInt(int index, int value) {
        checkIndex(index, 4);
        setIntBE(index, value);
        return this;
    }

    @Override
    public AbstractByteBuf setLong(int index, long value) {
        checkIndex(index, 8);
        setLongBE(index, value);
        return this;
    }

    @Override
    public AbstractByteBuf setBytes(int index, byte[] src) {
        return setBytes(index, 0, src.length, src);
    }

    @Override
    public AbstractByteBuf setZero(int index, int length) {
        if (length == 0) {
            return this;
        }
        checkIndex(index, length);
        for (int i = 0; i < length; i++) {
            setByteRaw(index + i, 0);
        }
        return this;
    }

    // ---- relative reads ----

    @Override
    public byte readByte() {
        checkReadableBytes(1);
        return getByteRaw(readerIndex++);
    }

    @Override
    public short readUnsignedByte() {
        return (short) (readByte() & 255);
    }

    @Override
    public short readShort() {
        checkReadableBytes(2);
        short value = getShortBE(readerIndex);
        readerIndex += 2;
        return value;
    }

    @Override
    public short readShortLE() {
        checkReadableBytes(2);
        short value = getShortLE(readerIndex);
        readerIndex += 2;
        return value;
    }

    @Override
    public int readUnsignedShort() {
        return readShort() & 0xFFFF;
    }

    @Override
    public int readUnsignedMedium() {
        checkReadableBytes(3);
        int value = getMediumBE(readerIndex);
        readerIndex += 3;
        return value;
    }

    @Override
    public int readMedium() {
        int value = readUnsignedMedium();
        return (value & 0x800000) != 0 ? value | 0xFF000000 : value;
    }

    @Override
    public int readInt() {
        checkReadableBytes(4);
        int value = getIntBE(readerIndex);
        readerIndex += 4;
        return value;
    }

    @Override
    public int readIntLE() {
        checkReadableBytes(4);
        int value = getIntLERaw(readerIndex);
        readerIndex += 4;
        return value;
    }

    @Override
    public long readUnsignedInt() {
        return readInt() & 0xFFFFFFFFL;
    }

    @Override
    public long readLong() {
        checkReadableBytes(8);
        long value = getLongRaw(readerIndex);
        readerIndex += 8;
        return value;
    }

    @Override
    public AbstractByteBuf readBytes(int length) {
        checkReadableBytes(length);
        byte[] bytes = new byte[length];
        getBytes(readerIndex, 0, length, bytes);
        readerIndex += length;
        return new UnpooledHeapByteBuf(alloc(), bytes, Math.max(length, maxCapacity));
    }

    @Override
    public AbstractByteBuf readBytes(byte[] dst) {
        checkReadableBytes(dst.length);
        getBytes(readerIndex, 0, dst.length, dst);
        readerIndex += dst.length;
        return this;
    }

    @Override
    public int readBytes(GatheringByteChannel out, int length) throws IOException {
        checkReadableBytes(length);
        int written = getBytes(readerIndex, out, length);
        readerIndex += written;
        return written;
    }

    /** Reads length bytes as a slice that shares this buffer's memory. */
    @Override
    public AbstractByteBuf readSlice(int length) {
        checkReadableBytes(length);
        AbstractByteBuf slice = slice(readerIndex, length);
        readerIndex += length;
        return slice;
    }

    /** Reads length bytes as a retained slice that shares this buffer's memory. */
    @Override
    public AbstractByteBuf sliceFrom(int length) {
        checkReadableBytes(length);
        AbstractByteBuf slice = slice(readerIndex, length);
        retain();
        readerIndex += length;
        return slice;
    }

    // ---- relative writes ----

    @Override
    public AbstractByteBuf writeByte(int value) {
        ensureWritable(1);
        setByteRaw(writerIndex++, value);
        return this;
    }

    @Override
    public AbstractByteBuf writeShort(int value) {
        ensureWritable(2);
        setShortBE(writerIndex, value);
        writerIndex += 2;
        return this;
    }

    @Override
    public AbstractByteBuf writeMedium(int value) {
        ensureWritable(3);
        setMediumBE(writerIndex, value);
        writerIndex += 3;
        return this;
    }

    @Override
    public AbstractByteBuf writeInt(int value) {
        ensureWritable(4);
        setIntBE(writerIndex, value);
        writerIndex += 4;
        return this;
    }

    @Override
    public AbstractByteBuf writeLong(long value) {
        ensureWritable(8);
        setLongBE(writerIndex, value);
        writerIndex += 8;
        return this;
    }

    @Override
    public AbstractByteBuf writeZero(int length) {
        if (length == 0) {
            return this;
        }
        ensureWritable(length);
        setZero(writerIndex, length);
        writerIndex += length;
        return this;
    }

    @Override
    public AbstractByteBuf writeBytes(byte[] src) {
        return writeBytes(src, 0, src.length);
    }

    @Override
    public AbstractByteBuf writeBytes(byte[] src, int srcIndex, int length) {
        ensureWritable(length);
        setBytes(writerIndex, srcIndex, length, src);
        writerIndex += length;
        return this;
    }

    @Override
    public int writeBytes(ScatteringByteChannel in, int length) throws IOException {
        ensureWritable(length);
        int read = setBytes(writerIndex, in, length);
        if (read > 0) {
            writerIndex += read;
        }
        return read;
    }

    /** Writes all of src's readable bytes and moves src's reader index past them. */
    @Override
    public AbstractByteBuf writeBuffer(AbstractByteBuf src) {
        return writeBufferAt(src.readableBytes(), src);
    }

    /** Writes length of src's readable bytes and moves src's reader index past them. */
    @Override
    public AbstractByteBuf writeBufferAt(int length, AbstractByteBuf src) {
        if (length > src.readableBytes()) {
            throw new IndexOutOfBoundsException("length(" + length + ") exceeds src.readableBytes(" + src.readableBytes() + ")");
        }
        writeBufferRange(src.readerIndex(), length, src);
        src.setReaderIndex(src.readerIndex() + length);
        return this;
    }

    @Override
    public AbstractByteBuf writeBufferRange(int srcIndex, int length, AbstractByteBuf src) {
        ensureWritable(length);
        setBytes(writerIndex, src, srcIndex, length);
        writerIndex += length;
        return this;
    }

    @Override
    public int writeCharSequence(CharSequence sequence, Charset charset) {
        byte[] bytes = sequence.toString().getBytes(charset);
        writeBytes(bytes);
        return bytes.length;
    }

    // ---- search, views and copies ----

    @Override
    public int forEachByte(int index, int length, ByteVisitor visitor) {
        checkIndex(index, length);
        for (int i = index; i < index + length; i++) {
            if (!visitor.process(getByteRaw(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int indexOf(int fromIndex, int toIndex, byte value) {
        if (fromIndex <= toIndex) {
            fromIndex = Math.max(fromIndex, 0);
            toIndex = Math.min(toIndex, capacity());
            if (fromIndex >= toIndex) {
                return -1;
            }
            checkIndex(fromIndex, toIndex - fromIndex);
            for (int i = fromIndex; i < toIndex; i++) {
                if (getByteRaw(i) == value) {
                    return i;
                }
            }
        } else {
            fromIndex = Math.min(fromIndex, capacity());
            toIndex = Math.max(toIndex, 0);
            if (fromIndex <= toIndex) {
                return -1;
            }
            checkIndex(toIndex, fromIndex - toIndex);
            for (int i = fromIndex - 1; i >= toIndex; i--) {
                if (getByteRaw(i) == value) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public AbstractByteBuf slice() {
        return slice(readerIndex, readableBytes());
    }

    /** A view of index..index+length that shares this buffer's memory and reference count. */
    @Override
    public AbstractByteBuf slice(int index, int length) {
        checkIndex(index, length);
        return new IndexCheck(this, index, length);
    }

    @Override
    public AbstractByteBuf duplicate() {
        ensureAccessible();
        AbstractByteBuf duplicate = new IndexCheck(this, 0, capacity());
        return duplicate.setIndex(readerIndex, writerIndex);
    }

    @Override
    public AbstractByteBuf retainedDuplicate() {
        AbstractByteBuf duplicate = duplicate();
        retain();
        return duplicate;
    }

    @Override
    public AbstractByteBuf asReadOnly() {
        return isReadOnly() ? this : new ReadOnlyByteBuf(this);
    }

    @Override
    public AbstractByteBuf order(ByteOrder byteOrder) {
        return byteOrder == order() ? this : newSwappedByteBuf();
    }

    public SwappedByteBuf newSwappedByteBuf() {
        return new SwappedByteBuf(this);
    }

    @Override
    public AbstractByteBuf copy() {
        int length = readableBytes();
        checkIndex(readerIndex, length);
        byte[] bytes = new byte[length];
        getBytes(readerIndex, 0, length, bytes);
        return new UnpooledHeapByteBuf(alloc(), bytes, Math.max(length, maxCapacity));
    }

    @Override
    public ByteBuffer internalNioBuffer(int index, int length) {
        return nioBuffer(index, length);
    }

    @Override
    public ByteBuffer nioBuffer() {
        return nioBuffer(readerIndex, readableBytes());
    }

    @Override
    public ByteBuffer[] nioBuffers() {
        return nioBuffers(readerIndex, readableBytes());
    }

    @Override
    public int nioBufferCount() {
        return 1;
    }

    @Override
    public String toString(Charset charset) {
        return toString(readerIndex, readableBytes(), charset);
    }

    @Override
    public String toString(int index, int length, Charset charset) {
        if (length == 0) {
            return "";
        }
        byte[] bytes = new byte[length];
        getBytes(index, 0, length, bytes);
        return new String(bytes, charset);
    }

    // ---- content comparison ----

    @Override
    public int compareToBuffer(AbstractByteBuf other) {
        int length = Math.min(readableBytes(), other.readableBytes());
        int a = readerIndex;
        int b = other.readerIndex();
        for (int i = 0; i < length; i++) {
            int cmp = Integer.compare(getUnsignedByte(a + i), other.getUnsignedByte(b + i));
            if (cmp != 0) {
                return cmp;
            }
        }
        return readableBytes() - other.readableBytes();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AbstractByteBuf)) {
            return false;
        }
        AbstractByteBuf other = (AbstractByteBuf) obj;
        return readableBytes() == other.readableBytes() && compareToBuffer(other) == 0;
    }

    @Override
    public int hashCode() {
        int hash = 1;
        for (int i = readerIndex; i < writerIndex; i++) {
            hash = 31 * hash + getByteRaw(i);
        }
        return hash;
    }

    @Override
    public String toString() {
        if (refCount() == 0) {
            return getClass().getSimpleName() + "(freed)";
        }
        return getClass().getSimpleName() + "(ridx: " + readerIndex + ", widx: " + writerIndex + ", cap: " + capacity()
                + (maxCapacity != Integer.MAX_VALUE ? "/" + maxCapacity : "") + ')';
    }
}
