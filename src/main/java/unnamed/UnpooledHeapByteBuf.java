/*
 * Keeps a buffer's bytes in a single Java heap array that starts at offset 0, in big-endian order
 * except for the LE variants. Public accessors first call ensureAccessible and then delegate to
 * the Raw or BE/LE helpers, which index the array directly. nioBuffer caches one ByteBuffer
 * wrapping the current array; capacity drops it whenever it replaces the array, and channel reads
 * and internalNioBuffer reuse it. Arrays are created through allocateArray, and capacity and
 * deallocate pass the arrays they discard to freeArray, so a subclass can change how arrays are
 * obtained and released.
 */
package unnamed;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;

public class UnpooledHeapByteBuf extends ByteBufBase {
    public final BufferAllocator alloc;
    /**
     * Replaced on every capacity change and on deallocate; capacity() is simply its length.
     */
    public byte[] array;
    /**
     * Created lazily around array; each use resets its position and limit, so it keeps no window
     * between calls.
     */
    public ByteBuffer nioBuffer;

    /**
     * Allocates an empty buffer of i bytes with maximum i2: (256, 128) throws before any array is
     * made, while (64, 1024) gives 64 bytes with reader and writer index 0.
     */
    public UnpooledHeapByteBuf(BufferAllocator allocator, int i, int i2) {
        super(i2);
        if (i > i2) {
            ErrorReporter.throwFormatted("initialCapacity(%d) > maxCapacity(%d)", new Object[]{Integer.valueOf(i), Integer.valueOf(i2)});
            throw null;
        }
        this.alloc = allocator;
        this.array = allocateArray(i);
        this.nioBuffer = null;
        setIndex(0, 0);
    }

    /**
     * Adopts the given array as storage without copying and sets the writer index to its length,
     * so every byte starts out readable; an array longer than the maximum is rejected.
     */
    public UnpooledHeapByteBuf(BufferAllocator cancellable, byte[] bArr, int i) {
        super(i);
        Utils.requireNonNull(cancellable, "alloc");
        if (bArr.length > i) {
            ErrorReporter.throwFormatted("initialCapacity(%d) > maxCapacity(%d)", new Object[]{Integer.valueOf(bArr.length), Integer.valueOf(i)});
            throw null;
        }
        this.alloc = cancellable;
        this.array = bArr;
        this.nioBuffer = null;
        setIndex(0, bArr.length);
    }

    public byte[] allocateArray(int i) {
        return new byte[i];
    }

    @Override
    public final BufferAllocator alloc() {
        return this.alloc;
    }

    @Override
    public final int arrayOffset() {
        return 0;
    }

    @Override
    public final int capacity() {
        return this.array.length;
    }

    /**
     * Growing copies all old bytes into a larger array and leaves the tail zero; shrinking first
     * trims the indices and copies only the first i bytes. So 16 to 8 copies 8 bytes, and 8 to 16
     * copies 8 bytes and leaves 8 zeros.
     */
    @Override
    public final AbstractByteBuf capacity(int i) {
        checkNewCapacity(i);
        byte[] bArr = this.array;
        int length = bArr.length;
        if (i == length) {
            return this;
        }
        if (i <= length) {
            trimIndicesToCapacity(i);
            length = i;
        }
        byte[] newArray = allocateArray(i);
        System.arraycopy(bArr, 0, newArray, 0, length);
        this.array = newArray;
        // The cached wrapper still points at the old array, so it must be dropped.
        this.nioBuffer = null;
        // The old array is handed to freeArray only after its bytes are copied.
        freeArray(bArr);
        return this;
    }

    /**
     * Does nothing here; an overriding subclass receives each array discarded by capacity or
     * deallocate.
     */
    public void freeArray(byte[] bArr) {
    }

    @Override
    public byte getByte(int i) {
        ensureAccessible();
        return getByteRaw(i);
    }

    /**
     * Raw accessors skip ensureAccessible, and only the array's own bounds apply: an index outside
     * it throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public byte getByteRaw(int i) {
        return this.array[i];
    }

    @Override
    public final int getBytes(int i, GatheringByteChannel gatheringByteChannel, int i2) throws IOException {
        ensureAccessible();
        // Passing false makes writeTo wrap a fresh ByteBuffer, so this absolute read leaves the
        // cached nioBuffer untouched.
        return writeTo(i, gatheringByteChannel, i2, false);
    }

    @Override
    public final boolean hasArray() {
        return true;
    }

    @Override
    public final boolean hasMemoryAddress() {
        return false;
    }

    @Override
    public final boolean isContiguous() {
        return true;
    }

    @Override
    public final boolean isDirect() {
        return false;
    }

    @Override
    public final byte[] array() {
        ensureAccessible();
        return this.array;
    }

    @Override
    public final ByteBuffer[] nioBuffers(int i, int i2) {
        return new ByteBuffer[]{nioBuffer(i, i2)};
    }

    @Override
    public final ByteOrder order() {
        // The non-LE getters and setters below follow this order.
        return ByteOrder.BIG_ENDIAN;
    }

    @Override
    public final int readBytes(GatheringByteChannel gatheringByteChannel, int i) throws IOException {
        checkReadableBytes(i);
        // Uses the cached wrapper and advances readerIndex by the bytes the channel actually took,
        // which may be fewer than i.
        int written = writeTo(this.readerIndex, gatheringByteChannel, i, true);
        this.readerIndex += written;
        return written;
    }

    @Override
    public final AbstractByteBuf getBytes(int i, int i2, int i3, byte[] bArr) {
        checkDstIndex(i, i3, i2, bArr.length);
        // Copies i3 bytes from this array at i into bArr at i2, after checkDstIndex has bounded
        // both ranges.
        System.arraycopy(this.array, i, bArr, i2, i3);
        return this;
    }

    @Override
    public final int setBytes(int i, ScatteringByteChannel scatteringByteChannel, int i2) throws IOException {
        ensureAccessible();
        try {
            ByteBuffer byteBuffer = this.nioBuffer;
            if (byteBuffer == null) {
                byteBuffer = ByteBuffer.wrap(this.array);
                this.nioBuffer = byteBuffer;
            }
            // The cached wrapper is opened on [i, i + i2), and the channel fills at most i2 bytes.
            // The count is returned without moving writerIndex, and a closed channel yields -1
            // instead of an exception.
            return scatteringByteChannel.read((ByteBuffer) ((Buffer) byteBuffer).clear().position(i).limit(i + i2));
        } catch (ClosedChannelException e) {
            return -1;
        }
    }

    /**
     * Returns the shared cached wrapper, so a later call moves the same object's window; for
     * example, (4, 10) gives position 4 and limit 14 over the whole array.
     */
    @Override
    public final ByteBuffer internalNioBuffer(int i, int i2) {
        checkIndex(i, i2);
        ByteBuffer byteBuffer = this.nioBuffer;
        if (byteBuffer == null) {
            byteBuffer = ByteBuffer.wrap(this.array);
            this.nioBuffer = byteBuffer;
        }
        return (ByteBuffer) ((Buffer) byteBuffer).clear().position(i).limit(i + i2);
    }

    @Override
    public final int nioBufferCount() {
        return 1;
    }

    @Override
    public final AbstractByteBuf setBytes(int i, int i2, int i3, byte[] bArr) {
        checkSrcIndex(i, i3, i2, bArr.length);
        // Copies i3 bytes from bArr at i2 into this array at i.
        System.arraycopy(bArr, i2, this.array, i, i3);
        return this;
    }

    @Override
    public final ByteBuffer nioBuffer(int i, int i2) {
        ensureAccessible();
        // slice makes the result start at array index i with its own position and limit, so a
        // caller changing them leaves the cache alone, though the bytes are shared.
        return ByteBuffer.wrap(this.array, i, i2).slice();
    }

    @Override
    public final void deallocate() {
        freeArray(this.array);
        // Replacing the reference drops this object's hold on the old array after freeArray has
        // seen it.
        this.array = ReadEvent.EMPTY_BYTES;
    }

    @Override
    public final long memoryAddress() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final AbstractByteBuf unwrap() {
        // Null, because this buffer wraps no other buffer.
        return null;
    }

    /**
     * z selects the cached wrapper, while false wraps a fresh ByteBuffer. Either way the window is
     * [i, i + i2), and the return value is what the channel wrote.
     */
    public final int writeTo(int i, GatheringByteChannel gatheringByteChannel, int i2, boolean z) throws IOException {
        ensureAccessible();
        ByteBuffer byteBuffer;
        if (z) {
            byteBuffer = this.nioBuffer;
            if (byteBuffer == null) {
                byteBuffer = ByteBuffer.wrap(this.array);
                this.nioBuffer = byteBuffer;
            }
        } else {
            byteBuffer = ByteBuffer.wrap(this.array);
        }
        return gatheringByteChannel.write((ByteBuffer) ((Buffer) byteBuffer).clear().position(i).limit(i + i2));
    }

    @Override
    public long getLongRaw(int i) {
        return HeapByteArrays.getLong(i, this.array);
    }

    @Override
    public int getMediumLERaw(int i) {
        return HeapByteArrays.getMediumLE(i, this.array);
    }

    @Override
    public int getIntLERaw(int i) {
        return HeapByteArrays.getIntLE(i, this.array);
    }

    @Override
    public long getLongLERaw(int i) {
        return HeapByteArrays.getLongLE(i, this.array);
    }

    @Override
    public int getIntBE(int i) {
        return HeapByteArrays.getInt(i, this.array);
    }

    @Override
    public short getShortBE(int i) {
        byte[] bArr = this.array;
        // High byte first, so bytes 0x12, 0x34 read as 0x1234; the short cast cuts off the sign
        // extension of the shifted byte.
        return (short) ((bArr[i + 1] & 255) | (bArr[i] << 8));
    }

    @Override
    public short getShortLE(int i) {
        byte[] bArr = this.array;
        // Low byte first, so bytes 0x34, 0x12 read as 0x1234.
        return (short) ((bArr[i] & 255) | (bArr[i + 1] << 8));
    }

    @Override
    public void setByteRaw(int i, int i2) {
        this.array[i] = (byte) i2;
    }

    @Override
    public void setIntBE(int i, int i2) {
        HeapByteArrays.setInt(this.array, i, i2);
    }

    @Override
    public void setShortBE(int i, int i2) {
        byte[] bArr = this.array;
        // 0x1234 is stored as 0x12 then 0x34; bits above 16 are discarded.
        bArr[i] = (byte) (i2 >>> 8);
        bArr[i + 1] = (byte) i2;
    }

    @Override
    public final AbstractByteBuf getBytes(int i, AbstractByteBuf abstractByteBuf, int i2, int i3) {
        byte[] dstArray;
        checkDstIndex(i, i3, i2, abstractByteBuf.capacity());
        // There are three routes. A raw memory copy is used when the target exposes an address and
        // memory copying is available. Otherwise, a target with a backing array gets a direct copy
        // at its arrayOffset plus i2, and any other target copies from this array through its own
        // setBytes.
        if (abstractByteBuf.hasMemoryAddress() && ByteArrayConstants.canCopyMemory()) {
            ByteArrayConstants.copyToMemory(i, abstractByteBuf.memoryAddress() + i2, i3, this.array);
        } else if (abstractByteBuf.hasArray()) {
            dstArray = abstractByteBuf.array();
            getBytes(i, abstractByteBuf.arrayOffset() + i2, i3, dstArray);
        } else {
            abstractByteBuf.setBytes(i2, i, i3, this.array);
        }
        return this;
    }

    @Override
    public final AbstractByteBuf setBytes(int i, AbstractByteBuf abstractByteBuf, int i2, int i3) {
        byte[] srcArray;
        checkSrcIndex(i, i3, i2, abstractByteBuf.capacity());
        // Mirrors the getBytes routes with this array as the destination; the memory route adds
        // byteArrayBaseOffset to address element i.
        if (abstractByteBuf.hasMemoryAddress() && ByteArrayConstants.canCopyMemory()) {
            ByteArrayConfig.copyMemory(null, abstractByteBuf.memoryAddress() + i2, this.array, ByteArrayConstants.byteArrayBaseOffset + i, i3);
        } else if (abstractByteBuf.hasArray()) {
            srcArray = abstractByteBuf.array();
            setBytes(i, abstractByteBuf.arrayOffset() + i2, i3, srcArray);
        } else {
            abstractByteBuf.getBytes(i2, i, i3, this.array);
        }
        return this;
    }

    @Override
    public void setLongBE(int i, long j) {
        HeapByteArrays.setLong(j, i, this.array);
    }

    @Override
    public void setMediumBE(int i, int i2) {
        byte[] bArr = this.array;
        // Stores the low 24 bits: 0x123456 becomes 0x12, 0x34, 0x56 at i, i + 1 and i + 2.
        bArr[i] = (byte) (i2 >>> 16);
        bArr[i + 1] = (byte) (i2 >>> 8);
        bArr[i + 2] = (byte) i2;
    }

    @Override
    public AbstractByteBuf setByte(int i, int i2) {
        ensureAccessible();
        setByteRaw(i, i2);
        return this;
    }

    @Override
    public AbstractByteBuf setInt(int i, int i2) {
        ensureAccessible();
        setIntBE(i, i2);
        return this;
    }

    @Override
    public AbstractByteBuf setLong(int i, long j) {
        ensureAccessible();
        setLongBE(i, j);
        return this;
    }

    @Override
    public AbstractByteBuf setMedium(int i, int i2) {
        ensureAccessible();
        setMediumBE(i, i2);
        return this;
    }

    @Override
    public AbstractByteBuf setShort(int i, int i2) {
        ensureAccessible();
        setShortBE(i, i2);
        return this;
    }

    @Override
    public short getShortLE2(int i) {
        ensureAccessible();
        return getShortLE(i);
    }

    @Override
    public long getLongLE(int i) {
        ensureAccessible();
        return getLongLERaw(i);
    }

    @Override
    public int getInt(int i) {
        ensureAccessible();
        return getIntBE(i);
    }

    @Override
    public int getUnsignedMediumLE(int i) {
        ensureAccessible();
        return getMediumLERaw(i);
    }

    @Override
    public int getIntLE(int i) {
        ensureAccessible();
        return getIntLERaw(i);
    }

    @Override
    public long getLong(int i) {
        ensureAccessible();
        return getLongRaw(i);
    }

    @Override
    public short getShort(int i) {
        ensureAccessible();
        return getShortBE(i);
    }
}
