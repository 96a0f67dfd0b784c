/*
 * Reads and writes ints, longs and shorts through MemoryAccess.UNSAFE, reversing their bytes when
 * this buffer's order differs from the platform's native order. Every indexed access first checks
 * index and width on the wrapped buffer, then reaches memory either by native address or by
 * backing array plus arrayOffset, as accessMode selects. The getters pair with the storeX helpers,
 * and the writeX methods ensure capacity, store at writerIndex and then advance it.
 */
package unnamed;

import java.nio.ByteOrder;

public final class UnsafeSwappedByteBuf extends SwappedByteBuf {
    /**
     * Kept typed as ByteBufBase for checkIndex, memoryAddress, array access and writerIndex.
     */
    public final ByteBufBase buffer;
    /**
     * True when the native order and this buffer's order agree, so raw values pass as they are;
     * otherwise each value is byte-reversed on both read and write.
     */
    public final boolean sameByteOrder;
    // 0 accesses the buffer through its memory address, any other value through its backing array
    public final int accessMode;

    public UnsafeSwappedByteBuf(final ByteBufBase byteBuf, final int n) {
       super(byteBuf);
        this.accessMode = n;
        this.buffer = byteBuf;
        this.sameByteOrder = (ByteArrayConstants.NATIVE_BIG_ENDIAN == (this.order == ByteOrder.BIG_ENDIAN));
    }

    /**
     * Native address of index n: a base address of 4096 and n of 8 give 4104; used only in
     * accessMode 0.
     */
    public static long addressOf(final ByteBufBase byteBufBase, final int n) {
        return byteBufBase.memoryAddress() + n;
    }

    @Override
    public final int getInt(final int n) {
        final ByteBufBase buffer = this.buffer;
        // All 4 bytes are bounds-checked first because raw Unsafe reads do no bounds checking.
        buffer.checkIndex(n, 4);
        int int1;
        switch (this.accessMode) {
            case 0: {
                final long addressOf = addressOf(buffer, n);
                final Tag tag = ByteArrayConstants.TAG;
                int1 = MemoryAccess.UNSAFE.getInt(addressOf);
                break;
            }
            default: {
                final byte[] array = buffer.array();
                int1 = ByteArrayConstants.readInt(buffer.arrayOffset() + n, array);
                break;
            }
        }
        if (this.sameByteOrder) {
            return int1;
        }
        // Example: a little-endian platform and a big-endian buffer read bytes 00 00 00 01 through
        // the address as 16777216, which reverses to 1.
        return Integer.reverseBytes(int1);
    }

    @Override
    public final long getLong(final int n) {
        final ByteBufBase buffer = this.buffer;
        buffer.checkIndex(n, 8);
        long n3;
        switch (this.accessMode) {
            case 0: {
                final long addressOf = addressOf(buffer, n);
                final Tag tag = ByteArrayConstants.TAG;
                n3 = MemoryAccess.UNSAFE.getLong(addressOf);
                break;
            }
            default: {
                final byte[] array = buffer.array();
                n3 = ByteArrayConstants.readLong(buffer.arrayOffset() + n, array);
                break;
            }
        }
        if (this.sameByteOrder) {
            return n3;
        }
        return Long.reverseBytes(n3);
    }

    @Override
    public final short getShort(final int n) {
        final ByteBufBase buffer = this.buffer;
        buffer.checkIndex(n, 2);
        short short1;
        switch (this.accessMode) {
            case 0: {
                final long addressOf = addressOf(buffer, n);
                final Tag tag = ByteArrayConstants.TAG;
                short1 = MemoryAccess.UNSAFE.getShort(addressOf);
                break;
            }
            default: {
                final byte[] array = buffer.array();
                short1 = ByteArrayConstants.readShort(buffer.arrayOffset() + n, array);
                break;
            }
        }
        if (this.sameByteOrder) {
            return short1;
        }
        return Short.reverseBytes(short1);
    }

    @Override
    public final AbstractByteBuf setInt(final int n, final int n2) {
        final ByteBufBase buffer = this.buffer;
        buffer.checkIndex(n, 4);
        // The value is reversed before storing, mirroring getInt, so setting and then getting the
        // same index returns the original.
        this.storeInt(buffer, n, !this.sameByteOrder ? Integer.reverseBytes(n2) : n2);
        return this;
    }

    @Override
    public final AbstractByteBuf setLong(final int n, final long n2) {
        final ByteBufBase buffer = this.buffer;
        buffer.checkIndex(n, 8);
        this.storeLong(buffer, n, !this.sameByteOrder ? Long.reverseBytes(n2) : n2);
        return this;
    }

    @Override
    public final long getUnsignedInt(final int n) {
        // Masking widens without sign extension: an int of -1 becomes 4294967295.
        return this.getInt(n) & 0xFFFFFFFFL;
    }

    @Override
    public final AbstractByteBuf setShort(final int n, final int n2) {
        final ByteBufBase buffer = this.buffer;
        buffer.checkIndex(n, 2);
        final boolean sameByteOrder = this.sameByteOrder;
        // Only the low 16 bits are kept: 0x12345 is stored as 0x2345.
        final short value = (short)n2;
        this.storeShort(buffer, n, !sameByteOrder ? Short.reverseBytes(value) : value);
        return this;
    }

    @Override
    public final int getUnsignedShort(final int n) {
        // A short of -2 yields 65534.
        return this.getShort(n) & 0xFFFF;
    }

    @Override
    public final AbstractByteBuf writeZero(final int n) {
        // Zero bytes read the same in either order, so this goes straight to buf with no swapping.
        this.buf.writeZero(n);
        return this;
    }

    @Override
    public final AbstractByteBuf writeInt(final int n) {
        final ByteBufBase buffer = this.buffer;
        // Capacity is ensured before the store so the 4 bytes at writerIndex lie inside the
        // buffer, and writerIndex advances only after the store.
        buffer.ensureWritable(4);
        this.storeInt(buffer, buffer.writerIndex, !this.sameByteOrder ? Integer.reverseBytes(n) : n);
        buffer.writerIndex += 4;
        return this;
    }

    @Override
    public final AbstractByteBuf writeLong(final long n) {
        final ByteBufBase buffer = this.buffer;
        buffer.ensureWritable(8);
        this.storeLong(buffer, buffer.writerIndex, !this.sameByteOrder ? Long.reverseBytes(n) : n);
        buffer.writerIndex += 8;
        return this;
    }

    @Override
    public final AbstractByteBuf writeShort(final int n) {
        final ByteBufBase buffer = this.buffer;
        buffer.ensureWritable(2);
        final int writerIndex = buffer.writerIndex;
        final boolean sameByteOrder = this.sameByteOrder;
        final short value = (short)n;
        this.storeShort(buffer, writerIndex, !sameByteOrder ? Short.reverseBytes(value) : value);
        buffer.writerIndex += 2;
        return this;
    }

    /**
     * Stores an already ordered value with no checks; callers must check the index or ensure
     * capacity first.
     */
    public final void storeInt(final ByteBufBase byteBufBase, final int n, final int n2) {
        switch (this.accessMode) {
            case 0: {
                final long addressOf = addressOf(byteBufBase, n);
                final Tag tag = ByteArrayConstants.TAG;
                MemoryAccess.UNSAFE.putInt(addressOf, n2);
                return;
            }
            default: {
                final byte[] array = byteBufBase.array();
                final int n3 = byteBufBase.arrayOffset() + n;
                final Tag tag = ByteArrayConstants.TAG;
                // For array access the Unsafe offset is BYTE_ARRAY_OFFSET plus arrayOffset plus
                // the index, counted from the array object itself.
                MemoryAccess.UNSAFE.putInt(array, MemoryAccess.BYTE_ARRAY_OFFSET + n3, n2);
                return;
            }
        }
    }

    public final void storeLong(final ByteBufBase byteBufBase, final int n, final long n2) {
        switch (this.accessMode) {
            case 0: {
                final long addressOf = addressOf(byteBufBase, n);
                final Tag tag = ByteArrayConstants.TAG;
                MemoryAccess.UNSAFE.putLong(addressOf, n2);
                return;
            }
            default: {
                final byte[] array = byteBufBase.array();
                final int n3 = byteBufBase.arrayOffset() + n;
                final Tag tag = ByteArrayConstants.TAG;
                MemoryAccess.UNSAFE.putLong(array, MemoryAccess.BYTE_ARRAY_OFFSET + n3, n2);
                return;
            }
        }
    }

    public final void storeShort(final ByteBufBase byteBufBase, final int n, final short n2) {
        switch (this.accessMode) {
            case 0: {
                final long addressOf = addressOf(byteBufBase, n);
                final Tag tag = ByteArrayConstants.TAG;
                MemoryAccess.UNSAFE.putShort(addressOf, n2);
                return;
            }
            default: {
                final byte[] array = byteBufBase.array();
                final int n3 = byteBufBase.arrayOffset() + n;
                final Tag tag = ByteArrayConstants.TAG;
                MemoryAccess.UNSAFE.putShort(array, MemoryAccess.BYTE_ARRAY_OFFSET + n3, n2);
                return;
            }
        }
    }
}
