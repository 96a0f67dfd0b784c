/*
 * Heap byte-array backing for the buffer's accessors. Each get or set casts the inherited memory
 * field to byte[] and adds the inherited offset to the caller's index, then hands the absolute
 * position to static helpers in ByteArrayAccess, HeapByteArrays, ByteArrayConfig or
 * ByteArrayConstants. The two zero-fill methods choose their path from
 * ByteArrayConfig.PLATFORM_VERSION: either a direct fill of the array or the superclass
 * implementation.
 */
package unnamed;

/**
 * Buffer over a byte array whose accessors all add offset to the caller's index. With offset
 * 16, getIntBE(4) reads array bytes 20 to 23.
 */
public final class ByteArrayBuffer extends ArrayByteBuffer {
    public static final ActionRunner RUNNER = new ActionRunner(
            new Handle(13)
    );

    @Override
    public final short getShortBE(final int index) {
        byte[] array = (byte[]) this.memory;
        return ByteArrayAccess.readShortBE(this.offset + index, array);
    }

    @Override
    public final short getShortLE(final int index) {
        byte[] array = (byte[]) this.memory;
        return ByteArrayAccess.readShortLE(this.offset + index, array);
    }

    @Override
    public final int getIntBE(final int index) {
        byte[] array = (byte[]) this.memory;
        // Uses the same HeapByteArrays.getInt helper as getIntNative, so both return the same
        // value for the same index.
        return HeapByteArrays.getInt(this.offset + index, array);
    }

    @Override
    public final void setByteRaw(final int index, final int value) {
        byte[] array = (byte[]) this.memory;
        // The cast keeps only the low 8 bits, so a value of 0x1FF is stored as 0xFF.
        byte byteValue = (byte) value;
        int offset = this.offset;
        boolean enabled = ByteArrayAccess.ENABLED;
        Logger2 logger = ByteArrayConstants.LOGGER;
        ByteArrayConfig.setByte(array, offset + index, byteValue);
    }

    @Override
    public final void setIntBE(final int index, final int value) {
        HeapByteArrays.setInt((byte[]) this.memory, this.offset + index, value);
    }

    @Override
    public final void setLongBE(final int index, final long value) {
        // This helper takes its arguments in the order value, absolute index, array, unlike setInt
        // above.
        HeapByteArrays.setLong(value, this.offset + index, (byte[]) this.memory);
    }

    @Override
    public final void setMediumBE(final int index, final int value) {
        ByteArrayAccess.writeMedium((byte[]) this.memory, this.offset + index, value);
    }

    @Override
    public final void setShortBE(final int index, final int value) {
        ByteArrayAccess.writeShort((byte[]) this.memory, this.offset + index, value);
    }

    /**
     * Views are UnsafeSwappedByteBuf when ByteArrayConfig.UNALIGNED is set, otherwise SwappedByteBuf.
     */
    @Override
    public final SwappedByteBuf newSwappedByteBuf() {
        Logger2 logger = ByteArrayConstants.LOGGER;
        if (ByteArrayConfig.UNALIGNED) {
            return new UnsafeSwappedByteBuf(this, 1);
        }
        return new SwappedByteBuf(this);
    }

    @Override
    public final AbstractByteBuf setZero(final int index, final int length) {
        Logger2 logger = ByteArrayConstants.LOGGER;
        // At version 7 or higher, checkIndex validates index and length in buffer coordinates
        // before the fill, then the array is zeroed from offset + index: with offset 16, index 2
        // and length 4, array bytes 18 to 21 are cleared.
        if (ByteArrayConfig.PLATFORM_VERSION >= 7) {
            checkIndex(index, length);
            ByteArrayAccess.zero((byte[]) this.memory, this.offset + index, length);
            return this;
        }
        super.setZero(index, length);
        return this;
    }

    /**
     * Appends 255 zero bytes at the write position writerIndex after ensuring room for them. The
     * position then advances, so 10 becomes 265.
     */
    public final AbstractByteBuf writeZeros() {
        Logger2 logger = ByteArrayConstants.LOGGER;
        if (ByteArrayConfig.PLATFORM_VERSION >= 7) {
            // Room for all 255 bytes is ensured before writerIndex is read, so the fill starting
            // there stays within the writable space.
            ensureWritable(255);
            int position = this.writerIndex;
            ByteArrayAccess.zero((byte[]) this.memory, this.offset + position, 255);
            this.writerIndex = position + 255;
            return this;
        }
        // Below version 7 the superclass writeZero handles both the fill and the advance of the
        // write position.
        super.writeZero(255);
        return this;
    }

    public ByteArrayBuffer(ValueObserver observer) {
        super(observer);
    }

    @Override
    public final byte getByteRaw(final int index) {
        byte[] array = (byte[]) this.memory;
        int offset = this.offset;
        boolean enabled = ByteArrayAccess.ENABLED;
        return ByteArrayConstants.readByte(offset + index, array);
    }

    @Override
    public final int getIntLERaw(final int index) {
        byte[] array = (byte[]) this.memory;
        return HeapByteArrays.getIntLE(this.offset + index, array);
    }

    /**
     * Not an override; it reads through the same helper as getIntBE, so it gives the same value
     * for the same index.
     */
    public final int getIntNative(final int index) {
        byte[] array = (byte[]) this.memory;
        return HeapByteArrays.getInt(this.offset + index, array);
    }

    @Override
    public final long getLongRaw(final int index) {
        byte[] array = (byte[]) this.memory;
        return HeapByteArrays.getLong(this.offset + index, array);
    }

    @Override
    public final long getLongLERaw(final int index) {
        byte[] array = (byte[]) this.memory;
        // Little-endian counterpart of getLongRaw: the same absolute position, but read through
        // getLongLE.
        return HeapByteArrays.getLongLE(this.offset + index, array);
    }
}
